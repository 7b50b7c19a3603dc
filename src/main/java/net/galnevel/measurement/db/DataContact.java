/*
 * A plain holder with a getter and setter for each field and no logic of its own. The
 * four-argument constructor leaves no at 0, so a row's id must be set separately through setNo.
 */
package net.galnevel.measurement.db;

/**
 * One row of the old "files" table: its id, the sheet text, and the project, date and name that
 * described it.
 */
public class DataContact {

    private int no;
    private String data;
    private String project;
    private String date;
    private String name;

    /**
     * Builds an empty row whose fields are filled later through the setters.
     */
    public DataContact() {
    }

    public DataContact(String data, String project, String date, String name) {
        this.data = data;
        this.project = project;
        this.date = date;
        this.name = name;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
