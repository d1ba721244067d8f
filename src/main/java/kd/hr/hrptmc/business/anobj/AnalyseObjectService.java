package kd.hr.hrptmc.business.anobj;

/**
 * @description: 分析对象服务类
 */
public class AnalyseObjectService {

	private static final AnalyseObjectService INSTANCE = new AnalyseObjectService();

	public static AnalyseObjectService getInstance() {
		return INSTANCE;
	}
}
