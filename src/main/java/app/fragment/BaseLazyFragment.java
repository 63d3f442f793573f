/*
 * Base for fragments that run their setup once, either when the view is created or on the first
 * resume. Subclasses supply a layout id plus the initViews and loadData steps. The base inflates
 * the layout into rootView, then calls beforeInitViews, initViews and loadData in that order.
 * isDataInit records that this sequence has run, and isLoadOnResume chooses when it runs.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 懒加载基类
 */
public abstract class BaseLazyFragment extends Fragment {
    public View rootView;
    public Context context;
    public boolean isDataInit = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView and returned again if the view is created a second
        // time, so subclass view fields found in initViews stay bound to it.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (!isLoadOnResume()) {
            beforeInitViews();
            initViews();
            loadData();
            isDataInit = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isDataInit keeps later resumes from repeating the setup; only a resume with it still
        // false runs the three steps.
        if (isLoadOnResume() && !isDataInit) {
            isDataInit = true;
            beforeInitViews();
            initViews();
            loadData();
        }
    }

    /**
     * Defaults to true, so setup waits for onResume; returning false moves it to onViewCreated.
     */
    public boolean isLoadOnResume() {
        return true;
    }

    public abstract void releaseRecycler();

    public abstract int getLayoutId();

    public void beforeInitViews() {
        // When a sub-fragment needs to perform work before initializing the UI, override this method.
    }

    public abstract void initViews();

    public abstract void loadData();
}
