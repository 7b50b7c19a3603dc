/*
 * Serializable parameter set for one point (per its Korean doc). It holds a type code, two or
 * three coordinate pairs named xn and ye, and the values pa, lm and im. The constructors fill
 * different subsets and leave the rest at 0. getBaseParameter and setDataFromJson use the same ten
 * key names, so a map written out can be read back. sheetName is kept apart from both conversions
 * and from toString.
 */
package net.galnevel.measurement;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 직선등분 자료 1점 Parameter
 *
 */
public class Menu03Data implements Serializable {
	/**
	 * Codes stored in dataType; nothing in this class checks that dataType is one of them.
	 */
	public static final int MENU03_TYPE_DIRECT = 1;
	public static final int MENU03_TYPE_CURVE_RIGHT = 2;
	public static final int MENU03_TYPE_CURVE_LEFT = 3;
	public static final int MENU03_TYPE_CLOTH_RIGHT = 4;
	public static final int MENU03_TYPE_CLOTH_LEFT = 5;
	public static final int MENU03_TYPE_DIRECT_SECTION = 6;

	/**
		"data" : {
			"data_type": "1",
			"xn1": 200000,
			"ye1": 200000,
			"xn2": 200020.56,
			"ye2": 200004.35,
			"pa": 11.231,
			"lm":20,
			"im":1}
	*/
	double xn1;
	double ye1;
	double xn2;
	double ye2;
	double pa;
	double lm;
	double im;
	int dataType;

	/**
	 * Set only by the ten-argument constructor, by JSON or by the setters; the other constructors
	 * leave both at 0.
	 */
	double xn3;
	double ye3;

	// 시트이름
	String sheetName;

	/**
	 * Leaves every number at 0 and sheetName null, ready for setDataFromJson or the setters.
	 */
	public Menu03Data() {
	}

	/**
	 * Leaves lm, im, xn3 and ye3 at 0.
	 */
	public Menu03Data(int dataType, double xn1, double ye1, double xn2, double ye2, double pa) {
		this.dataType = dataType;
		this.xn1 = xn1;
		this.ye1 = ye1;
		this.xn2 = xn2;
		this.ye2 = ye2;
		this.pa = pa;
	}

	public Menu03Data(int dataType, double xn1, double ye1, double xn2, double ye2, double pa, double lm, double im) {
		this.dataType = dataType;
		this.xn1 = xn1;
		this.ye1 = ye1;
		this.xn2 = xn2;
		this.ye2 = ye2;
		this.pa = pa;
		this.lm = lm;
		this.im = im;
	}

	public Menu03Data(int dataType, double xn1, double ye1, double xn2, double ye2, double xn3, double ye3, double pa, double lm, double im) {
		this.dataType = dataType;
		this.xn1 = xn1;
		this.ye1 = ye1;
		this.xn2 = xn2;
		this.ye2 = ye2;
		this.xn3 = xn3;
		this.ye3 = ye3;
		this.pa = pa;
		this.lm = lm;
		this.im = im;
	}

	/**
	 * Every call returns a new map holding all ten keys, unused ones included as 0. dataType is
	 * boxed as Integer and the rest as Double.
	 */
	public HashMap<String, Object> getBaseParameter() {
		HashMap<String, Object> result = new HashMap<>();

		result.put("data_type", getDataType());
		result.put("xn1", getXn1());
		result.put("ye1", getYe1());
		result.put("xn2", getXn2());
		result.put("ye2", getYe2());
		result.put("xn3", getXn3());
		result.put("ye3", getYe3());
		result.put("pa", getPa());
		result.put("lm", getLm());
		result.put("im", getIm());

		return result;
	}

	/**
	 * Each key is optional and parsed on its own. A missing key leaves the current value, and a
	 * value that cannot convert (for example "pa":"abc") is logged while the other fields are
	 * still set. Text that is not a JSON object is logged and changes nothing. org.json coerces
	 * numeric strings, so the sample's "data_type": "1" reads as 1.
	 */
	public void setDataFromJson(String jsonString) {
		try {
			JSONObject jsonData = new JSONObject(jsonString);

			if (jsonData.has("data_type")) {
				try {
					setDataType(jsonData.getInt("data_type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("xn1")) {
				try {
					setXn1(jsonData.getDouble("xn1"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("ye1")) {
				try {
					setYe1(jsonData.getDouble("ye1"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("xn2")) {
				try {
					setXn2(jsonData.getDouble("xn2"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("ye2")) {
				try {
					setYe2(jsonData.getDouble("ye2"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("xn3")) {
				try {
					setXn3(jsonData.getDouble("xn3"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("ye3")) {
				try {
					setYe3(jsonData.getDouble("ye3"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("pa")) {
				try {
					setPa(jsonData.getDouble("pa"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("lm")) {
				try {
					setLm(jsonData.getDouble("lm"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (jsonData.has("im")) {
				try {
					setIm(jsonData.getDouble("im"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * Null or empty input is ignored. Non-integer text such as "1.0" throws NumberFormatException
	 * to the caller.
	 */
	public void setDataType(String dataType) {
		if(!TextUtils.isEmpty(dataType)) this.dataType = Integer.parseInt(dataType);
	}

	public double getXn1() {
		return xn1;
	}

	public void setXn1(double xn1) {
		this.xn1 = xn1;
	}

	public double getYe1() {
		return ye1;
	}

	public void setYe1(double ye1) {
		this.ye1 = ye1;
	}

	public double getXn2() {
		return xn2;
	}

	public void setXn2(double xn2) {
		this.xn2 = xn2;
	}

	public double getYe2() {
		return ye2;
	}

	public void setYe2(double ye2) {
		this.ye2 = ye2;
	}

	public double getXn3() {
		return xn3;
	}

	public void setXn3(double xn3) {
		this.xn3 = xn3;
	}

	public double getYe3() {
		return ye3;
	}

	public void setYe3(double ye3) {
		this.ye3 = ye3;
	}

	public double getPa() {
		return pa;
	}

	public void setPa(double pa) {
		this.pa = pa;
	}

	public double getLm() {
		return lm;
	}

	public void setLm(double lm) {
		this.lm = lm;
	}

	public double getIm() {
		return im;
	}

	public void setIm(double im) {
		this.im = im;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * sheetName is left out of this text.
	 */
	@Override
	public String toString() {
		return "Menu03Data{" +
				"dataType=" + dataType +
				", xn1=" + xn1 +
				", ye1=" + ye1 +
				", xn2=" + xn2 +
				", ye2=" + ye2 +
				", xn3=" + xn3 +
				", ye3=" + ye3 +
				", pa=" + pa +
				", lm=" + lm +
				", im=" + im +
				'}';
	}
}
