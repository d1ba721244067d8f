/*
 * Stand-in for the platform's form opening style: a plain holder.
 */
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {
    private ShowType showType;

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }
}
