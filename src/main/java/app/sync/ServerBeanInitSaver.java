/*
 * Singleton RxJava map step that persists an init bean through persistInitBean and passes the same
 * bean downstream.
 */
package app.sync;

import com.obtetro.coloringbynumber.database.ServerBean;

import io.reactivex.functions.Function;

public final class ServerBeanInitSaver implements Function<ServerBean, ServerBean> {
    
    public static final ServerBeanInitSaver INSTANCE = new ServerBeanInitSaver(); 

    private ServerBeanInitSaver() {}
    
    @Override
    public final ServerBean apply(ServerBean serverBean) throws Exception {
        return InitDataLoader.persistInitBean(serverBean);
    }
}
