/*
 * Stand-in for the platform's multi-language text: the value in the current language.
 */
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
