/*
 * Serializable holder for three strings, no, xn and ye, each with a getter and setter; toString
 * prints all three, e.g. ResultData{no='1', xn='2', ye='3'}, with a null field shown as 'null'.
 */
package net.galnevel.measurement.db;

import java.io.Serializable;

public class ResultData implements Serializable {

    /**
     * Package-private, so classes in the db package can read them without the getters.
     */
    String no;
    String xn;
    String ye;

    public ResultData() {}

    public ResultData(String no, String xn, String ye) {
        this.no = no;
        this.xn = xn;
        this.ye = ye;
    }
    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getXn() {
        return xn;
    }

    public void setXn(String xn) {
        this.xn = xn;
    }

    public String getYe() {
        return ye;
    }

    public void setYe(String ye) {
        this.ye = ye;
    }

    @Override
    public String toString() {
        return "ResultData{" +
                "no='" + no + '\'' +
                ", xn='" + xn + '\'' +
                ", ye='" + ye + '\'' +
                '}';
    }
}
