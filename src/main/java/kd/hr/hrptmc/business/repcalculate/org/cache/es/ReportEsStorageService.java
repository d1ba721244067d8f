/*
 * Static wrappers over one shared instance of the storage base class that use its client to index,
 * get, ping and delete. Writes use the IMMEDIATE refresh policy, so each document is searchable as
 * soon as the call returns. Reads and deletes check that the index exists first. ping and
 * removeIndices log IO errors and return false, while saveDoc and getDoc pass them up to the
 * caller.
 */
package kd.hr.hrptmc.business.repcalculate.org.cache.es;

import java.io.IOException;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.storage.highlevel.EsStorageImpl;

import org.elasticsearch.action.admin.indices.delete.DeleteIndexRequest;
import org.elasticsearch.action.get.GetRequest;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.indices.GetIndexRequest;

/**
 * @description 报表计算结果的检索存储：按ID写入、读取文档，删除索引
 */
public class ReportEsStorageService extends EsStorageImpl {

    private static final Log LOGGER = LogFactory.getLog(ReportEsStorageService.class);

    /**
     * Created once when the class loads; every static method shares its client.
     */
    private static final ReportEsStorageService STORAGE = new ReportEsStorageService();

    public static boolean ping() {
        try {
            return STORAGE.client.ping(RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error(e);
            return false;
        }
    }

    public static void saveDoc(String index, String id, Map<String, Object> source) throws IOException {
        STORAGE.client.index(new IndexRequest(index).id(id).source(source)
                .setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE), RequestOptions.DEFAULT);
    }

    /**
     * 索引或文档不存在时返回 null
     */
    public static Map<String, Object> getDoc(String index, String id) throws IOException {
        // Checking existence first avoids the index-not-found error that a get on a missing index
        // raises.
        if (!STORAGE.client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
            return null;
        }
        return STORAGE.client.get(new GetRequest(index, id), RequestOptions.DEFAULT).getSource();
    }

    /**
     * 删除索引，索引不存在也视为成功
     */
    public static boolean removeIndices(String index) {
        try {
            // Deletes only an existing index, so a missing index returns true rather than failing.
            if (STORAGE.client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
                STORAGE.client.indices().delete(new DeleteIndexRequest(index), RequestOptions.DEFAULT);
            }
            return true;
        } catch (IOException e) {
            LOGGER.error(e);
            return false;
        }
    }
}
