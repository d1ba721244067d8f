/*
 * Stand-in for the platform's multi-language value as read from an entity row.
 */
package kd.bos.dataentity.entity;

public class OrmLocaleValue extends LocaleString {
    public OrmLocaleValue(String value) {
        super(value);
    }
}
