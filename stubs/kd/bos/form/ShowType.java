/*
 * Stand-in for the platform's ways of showing a form.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage,
    Modal
}
