/*
 * Singleton RxJava map step that persists a patch bean through persistBean and returns it
 * unchanged for the observer.
 */
package app.sync;

import com.obtetro.coloringbynumber.database.ServerBean;

import io.reactivex.functions.Function;

public final class ServerBeanSaver implements Function<ServerBean, ServerBean> {

    public static final ServerBeanSaver INSTANCE = new ServerBeanSaver(); 

    private ServerBeanSaver() {}
    
    @Override
    public final ServerBean apply(ServerBean serverBean) throws Exception {
        return InitDataLoader.persistBean(serverBean);
    }
}
