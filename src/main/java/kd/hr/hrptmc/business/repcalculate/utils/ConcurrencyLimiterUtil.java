/*
 * Reaches the platform concurrency limiter class only through reflection, so the code runs whether
 * or not that class is present. tryAcquire calls its static acquire and returns the limiter
 * handle, and getConcurrentID reads an id from that handle. Either the handle or the id can later
 * be passed to release. When the class or a method cannot be found, acquire and getConcurrentID
 * yield null, release does nothing and isLockingUser returns false, so limiting is skipped.
 * Exceptions thrown inside the limiter are rethrown as RuntimeException, except a refused
 * acquisition, which becomes RptAcquireFailedException.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * ConcurrencyLimiter 加载实现类
 */
public class ConcurrencyLimiterUtil {

	private static final Log LOGGER = LogFactory.getLog(ConcurrencyLimiterUtil.class);

	private static final String CONCURRENCYLIMITER_CLAZZNAME = "kd.bos.limiter.impl.ConcurrencyLimiter";

	/**
	 * 
	 * @param sceneCode ：场景
	 * @param bizCode : 业务
	 * @return 获取锁的返回值
	 */
	public static Object tryAcquire(String sceneCode, String bizCode) throws RptAcquireFailedException {
		LOGGER.info("ConcurrencyLimiterUtil_tryAcquire sceneCode:{},bizCode:{}", sceneCode, bizCode);
		try {
			Class<?> concurrencyLimiterClass = Class.forName(CONCURRENCYLIMITER_CLAZZNAME);
			Method acquireMethod = concurrencyLimiterClass.getMethod("acquire", String.class, String.class);
			// Static call with a null receiver; the returned object is the handle that
			// release(Object) and getConcurrentID(Object) expect.
			return acquireMethod.invoke(null, sceneCode, bizCode);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
			LOGGER.warn("ConcurrencyLimiterUtil_tryAcquire fail: " + e.getMessage());
			return null;
		} catch (InvocationTargetException e) {
			Throwable targetException = e.getTargetException();
			// The class name is compared because the limiter's exception type is only reached
			// reflectively. A refused permit thus surfaces as RptAcquireFailedException, distinct
			// from other failures, which are wrapped in RuntimeException.
			if ("kd.bos.limiter.exception.AcquireFailedException".equals(targetException.getClass().getName())) {
				throw new RptAcquireFailedException();
			}
			LOGGER.warn("ConcurrencyLimiterUtil_tryAcquire fail: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * @param sceneCode ：场景
	 * @param bizCode : 业务
	 * @return 获取当前的唯一标识
	 */
	public static String getConcurrentID(String sceneCode, String bizCode) throws RptAcquireFailedException {
		// Returns null when the limiter is absent, since tryAcquire then returns null and the
		// overload below returns null at once.
		return getConcurrentID(tryAcquire(sceneCode, bizCode));
	}

	/**
	 * 
	 * @param concurrencyLimiter concurrencyLimiter
	 * @return 获取当前的唯一标识
	 */
	public static String getConcurrentID(Object concurrencyLimiter) {
		if (concurrencyLimiter == null) {
			return null;
		}
		try {
			Class<?> concurrencyLimiterClass = Class.forName(CONCURRENCYLIMITER_CLAZZNAME);
			Method getConcurrentIDMethod = concurrencyLimiterClass.getMethod("getConcurrentID");
			return (String) getConcurrentIDMethod.invoke(concurrencyLimiter);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public static void release(Object concurrencyLimiter) {
		try {
			Class<?> concurrencyLimiterClass = Class.forName(CONCURRENCYLIMITER_CLAZZNAME);
			Method releaseMethod = concurrencyLimiterClass.getMethod("release");
			releaseMethod.invoke(concurrencyLimiter);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	public static void release(String concurrentID) {
		// Null or empty ids, such as the null that getConcurrentID returns when no limiter exists,
		// are ignored.
		if (HRStringUtils.isEmpty(concurrentID)) {
			return;
		}
		LOGGER.info("ConcurrencyLimiterUtil_release concurrentID:{}", concurrentID);
		try {
			Class<?> concurrencyLimiterClass = Class.forName(CONCURRENCYLIMITER_CLAZZNAME);
			Method releaseMethod = concurrencyLimiterClass.getMethod("release", String.class);
			releaseMethod.invoke(null, concurrentID);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 
	 * @param sceneCode ：场景
	 * @param bizCode : 业务
	 * @return 当前用户是否已加锁
	 */
	public static boolean isLockingUser(String sceneCode, String bizCode) {
		try {
			Class<?> concurrencyLimiterClass = Class.forName(CONCURRENCYLIMITER_CLAZZNAME);
			Method isLockingUserMethod = concurrencyLimiterClass.getMethod("isLockingUser", String.class, String.class);
			return (Boolean) isLockingUserMethod.invoke(null, sceneCode, bizCode);
		} catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
			return false;
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

}
