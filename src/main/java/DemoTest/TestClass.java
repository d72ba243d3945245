/*
 * Holds one int and one String, each with a getter and setter; the int comes from the constructor.
 */
package DemoTest;

public class TestClass {
    private int ivalue = 0;

    private String svalue = "ssss";

    /**
     * The Integer argument is unboxed, so passing null throws NullPointerException.
     */
    public TestClass(Integer integer) {
        this.ivalue=integer;
    }

    public int getIvalue() {
        return ivalue;
    }

    public void setIvalue(int ivalue) {
        this.ivalue = ivalue;
    }

    public String getSvalue() {
        return svalue;
    }

    public void setSvalue(String svalue) {
        this.svalue = svalue;
    }
}
