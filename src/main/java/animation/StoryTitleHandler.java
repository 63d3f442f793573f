/*
 * RxJava mapping step that records each title through StoryActivity.markSubscriptionUsed and then
 * passes the same string on unchanged, so it can sit in a stream as a side-effect stage.
 */
package animation;

import com.obtetro.coloringbynumber.activity.StoryActivity;

import io.reactivex.functions.Function;

public final class StoryTitleHandler implements Function {
    public static final StoryTitleHandler INSTANCE = new StoryTitleHandler();

    private StoryTitleHandler() {
    }

    @Override
    public final Object apply(Object t) throws Exception {
        String title = (String) t;
        StoryActivity.markSubscriptionUsed(title);
        return title;
    }
}
