/*
 * Stand-in for the platform's AlgoX engine: opens a job session, run locally in this process.
 */
package kd.bos.algox;

public class AlgoX {
    public static JobSession createSession(String name, String title) {
        return new JobSession();
    }
}
