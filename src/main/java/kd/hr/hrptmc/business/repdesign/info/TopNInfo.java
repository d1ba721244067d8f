/*
 * Holds a TopN rank setting as the two values o and n; the no-argument constructor gives o "desc"
 * and n 0, and neither the constructors nor the setters check their arguments.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

/**
 * TopN rank设置
 */
public class TopNInfo implements Serializable {

    private static final long serialVersionUID = 8574775473349423006L;

    /**
     * 排序方式
     */
    private String o = "desc";

    /**
     * 显示多少条
     */
    private int n;

    public TopNInfo() {
    }

    public TopNInfo(String o, int n) {
        this.o = o;
        this.n = n;
    }

    public String getO() {
        return o;
    }

    public void setO(String o) {
        this.o = o;
    }

    public int getN() {
        return n;
    }

    public void setN(int n) {
        this.n = n;
    }


}
