/*
 * Stand-in for the platform's import context, handed through to the validators.
 */
package kd.bos.form.plugin.impt;

public class ImportContext {
}
