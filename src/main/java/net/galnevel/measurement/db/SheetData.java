package net.galnevel.measurement.db;

/**
 * One saved stake-out sheet of the "menu03_sheet" table: its id (seq), tool type (dtype), name,
 * the base parameters as JSON text (data), and the time it was saved in milliseconds (rdate).
 */
public class SheetData {

    /**
     * seq stays 0 when the four-value constructor is used. setSeq gives it the stored row's id.
     */
    private int seq;
    private int dtype;
    private String name;
    private String data;
    /**
     * rdate is in milliseconds, the form Common.getDate(long) and getDateMM format.
     */
    private long rdate;

    public SheetData() {
    }

    public SheetData(int dtype, String name, String data, long rdate) {
        this.dtype = dtype;
        this.name = name;
        this.data = data;
        this.rdate = rdate;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getDtype() {
        return dtype;
    }

    public void setDtype(int dtype) {
        this.dtype = dtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getRdate() {
        return rdate;
    }

    public void setRdate(long rdate) {
        this.rdate = rdate;
    }

    /**
     * The full data text is included, so long JSON makes long log lines.
     */
    @Override
    public String toString() {
        return "SheetData{" +
                "seq=" + seq +
                ", dtype=" + dtype +
                ", name='" + name + '\'' +
                ", data='" + data + '\'' +
                ", rdate=" + rdate +
                '}';
    }
}
