/*
 * Unchecked exception raised when a concurrency-limiter permit is refused; getMessage always
 * returns the fixed MESSAGE.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

/**
 * RptAcquireFailedException：流控许可获取失败
 *
 */
public class RptAcquireFailedException extends RuntimeException {

	public static final String MESSAGE = "Failed to acquire rate limiting permission.";
	
	private static final long serialVersionUID = -7263795633176317693L;

	/**
	 * 错误信息
	 */
	@Override
	public String getMessage() {
		return MESSAGE;
	}
}
