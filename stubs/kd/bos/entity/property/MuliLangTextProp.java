/*
 * Stand-in for the platform's multi-language text field; its texts live in the table's "_L" companion.
 */
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {
    public MuliLangTextProp(String name, String alias) {
        super(name, alias, String.class);
    }
}
