/*
 * Keeps a process-wide registry of Skinnable views, grouped by activity class name, and switches
 * them between a skin file on external storage and the normal look. After init stores the
 * application context and the saved skin name, lifecycle callbacks scan each BaseActivity's
 * content view on the main thread, file its Skinnable views under the class name and apply the
 * current skin; destroying the activity drops that entry. getSkinBitmap and getSkinDrawable
 * resolve images through an AssetManager and Resources pair cached per skin name. init must run
 * before any skin resource is loaded.
 */
package com.obtetro.coloringbynumber.skin.plugin

import android.app.Activity
import android.app.Application
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.obtetro.coloringbynumber.activity.BaseActivity
import skinning.Skinnable
import app.util.AppLog
import app.util.AppPrefs
import app.util.NetworkUtils
import z3.StoragePaths
import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException
import java.util.ArrayList
import java.util.HashMap

class SkinHelper {

    // key is activity name
    private val skinSupports: HashMap<String, ArrayList<Skinnable>> = HashMap()
    /**
     * AssetManager per skin name, held weakly. If the garbage collector clears it,
     * loadAssetManager builds a new one.
     */
    private val assetManagers: HashMap<String, WeakReference<AssetManager?>> = HashMap()
    /**
     * Resources per skin name, held weakly like assetManagers and rebuilt by getSkinResources once
     * cleared.
     */
    private val resourcesCache: HashMap<String, WeakReference<Resources?>> = HashMap()
    /**
     * Main-looper handler that delays activity scanning until the current main-thread message has
     * finished.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Current skin name. It is set by init and by every applySkin call, and serves as both cache
     * key and skin file name. Reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var skinName: String

    /**
     * Application context from init. Its display metrics and configuration are reused for every
     * skin Resources.
     */
    private lateinit var mContext: Context

    companion object {

        /**
         * One shared instance, created on first access by Kotlin's synchronized lazy initializer.
         */
        @JvmStatic
        val instance: SkinHelper by lazy { SkinHelper() }

    }

    /**
     * Looks only at the children of view, not at view itself. Skinnable children go into
     * collection, and a Skinnable that is also a ViewGroup is not searched further. Plain
     * ViewGroups go to recordSkinViews, which stores their finds straight into the activity's map
     * entry. Example: content > LinearLayout > Skinnable button: the button lands in the map
     * through the nested call, and collection stays empty.
     */
    private fun collectSkinViews(collection: ArrayList<Skinnable>, tempActivity: Activity, view: View) {

        if (view is ViewGroup) {
            val viewGroup = view
            val count = viewGroup.childCount
            for (i in 0 until count) {
                val child = viewGroup.getChildAt(i)
                if (child is Skinnable) {
                    collection.add(child)
                } else if (child is ViewGroup) {
                    recordSkinViews(tempActivity, child)
                } else if (child is Skinnable) {
                    collection.add(child)
                }
            }
        }
    }

    /**
     * Scans the activity's content view, then reapplies the current skin to every registered view
     * in every activity, not only this one.
     */
    private fun registerActivity(activity: Activity) {
        val contentView = activity.findViewById<View>(android.R.id.content)
        recordSkinViews(activity, contentView)
        this.applySkin(skinName)
        AppLog.logMessage("CJY==skin","register==${activity.javaClass.name}")
    }

    /**
     * Appends to the existing list for this activity class, or stores a new one. Repeated scans
     * therefore accumulate entries rather than replacing them.
     */
    private fun recordSkinViews(tempActivity: Activity, view: View) {
        val skinnables: ArrayList<Skinnable> = ArrayList()
        this.collectSkinViews(skinnables, tempActivity, view)
        if (skinSupports.containsKey(tempActivity.javaClass.name)) {
            val activityCollectable = skinSupports[tempActivity.javaClass.name]
            if (activityCollectable != null) {
                activityCollectable.addAll(skinnables)
            } else {
                skinSupports[tempActivity.javaClass.name] = skinnables
            }
        } else {
            skinSupports[tempActivity.javaClass.name] = skinnables
        }
    }

    /**
     * Entries are per class, not per instance. Destroying one instance clears the list shared by
     * any other live instance of the same class.
     */
    private fun unregisterActivity(tempActivity: Activity) {
        for ((key, value) in skinSupports.entries) {
            if (key.equals(tempActivity.javaClass.name, ignoreCase = true)) {
                value.clear()
            }
        }
        skinSupports.remove(tempActivity.javaClass.name)
    }

    /**
     * With no list yet, a new one is stored and no skin is applied. When a list exists, the views
     * are appended and applySkin reruns across all activities, which needs skinName to be set.
     */
    fun addSkinSupports(activity: Activity, vararg skinSupport: Skinnable) {

        val skinnables = this.skinSupports[activity.javaClass.name]
        if (skinnables == null) {
            val tSkinnables: ArrayList<Skinnable> = ArrayList()
            for (skinnable in skinSupport) {
                tSkinnables.add(skinnable)
            }

            this.skinSupports[activity.javaClass.name] = tSkinnables
        } else {
            for (skinnable in skinSupport) {
                skinnables.add(skinnable)
            }

            this.applySkin(skinName)
        }

    }

    /**
     * The name "normal" calls removeSkin on each view; any other name calls applySkin. The first
     * exception stops the loop and returns false, so views already visited keep the new state. The
     * name is not persisted here.
     */
    fun applySkin(skinName: String): Boolean {

        try {
            this.skinName = skinName
            for ((_, value) in skinSupports.entries) {
                for (skinnable in value) {
                    if ("normal" == skinName) {
                        skinnable.removeSkin()
                    } else {
                        skinnable.applySkin()
                    }
                }
            }

            return true
        } catch (e: Exception) {
        }

        return false
    }


    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * Returns null when no skin file exists for skinName.
     */
    fun loadAssetManager(): AssetManager? {

        if (assetManagers.containsKey(skinName)) {

            val soft = assetManagers[skinName]
            if (soft != null) {
                val tAssetManager = soft.get()
                if (tAssetManager != null) {
                    return tAssetManager
                }
            }

        }

        // The path is built by plain string concatenation, so StoragePaths.skinFolder must carry
        // its own separators.
        val path = Environment.getExternalStorageDirectory().absolutePath + StoragePaths.skinFolder + skinName
        if (File(path).exists().not()) {
            return null
        }

        // addAssetPath is not public API, so it is found and invoked by reflection to point this
        // fresh AssetManager at the skin file. Reflection failures propagate to the caller.
        val tAssetManager: AssetManager = AssetManager::class.java.newInstance()
        val addAssetPath = tAssetManager.javaClass.getDeclaredMethod("addAssetPath", String::class.java)
        addAssetPath.invoke(tAssetManager, path)
        assetManagers[skinName] = WeakReference(tAssetManager)

        return tAssetManager
    }


    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getSkinBitmap(drawableName: String): Bitmap? {

        val tResources: Resources = getSkinResources() ?: return null

        // getIdentifier returns 0 when the skin package has no drawable with this name, which is
        // mapped to null.
        val identifier = tResources.getIdentifier(drawableName, "drawable", "com.meldevio.skin")
        if (identifier == 0) {
            return null
        }

        return BitmapFactory.decodeResource(tResources, identifier)
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getSkinDrawable(drawableName: String): Drawable? {
        val tResources: Resources = getSkinResources() ?: return null

        val identifier = tResources.getIdentifier(drawableName, "drawable", "com.meldevio.skin")
        if (identifier == 0) {
            return null
        }

        return tResources.getDrawable(identifier)
    }

    @Throws(
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun getSkinResources(): Resources? {

        if (resourcesCache.containsKey(skinName)) {

            val soft = resourcesCache[skinName]
            if (soft != null) {
                val tResources = soft.get()
                if (tResources != null) {
                    return tResources
                }
            }

        }

        val tAssetManager: AssetManager = loadAssetManager() ?: return null

        // Uses the app's display metrics and configuration, so skin drawables resolve for the
        // device's density and locale.
        val tResources = Resources(
            tAssetManager,
            mContext.resources.displayMetrics,
            mContext.resources.configuration
        )
        resourcesCache[skinName] = WeakReference(tResources)

        return tResources
    }

    fun init(app: Application) {
        this.mContext = app
        this.skinName = AppPrefs.getSkinName()

        //  在初始化的时候，先判断一下是否要切回自然皮肤
        val tEndSkinFreeTime = NetworkUtils.getSkinFreeTime()
        // An empty value or "-1" leaves the saved skin in place. Otherwise the value is read as
        // epoch milliseconds, and a non-numeric string makes toLong throw out of init. Example: a
        // stored 5000 with a current time of 6000 resets the skin to normal and saves it.
        if (!TextUtils.isEmpty(tEndSkinFreeTime) && "-1" != tEndSkinFreeTime){
            val t  = tEndSkinFreeTime.toLong()
            val tNow = System.currentTimeMillis()
            if (tNow > t ) {
                // 切回 自然皮肤
                this.skinName = "normal"
                AppPrefs.setSkinName("normal")
            }
        }

        // Only BaseActivity instances are tracked, and only creation and destruction matter.
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks  {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is BaseActivity) {
                    // Posting defers the scan until after the creating message, by which point
                    // onCreate has normally set the content view.
                    handler.post {
                        this@SkinHelper.registerActivity(activity)
                    }
                }

            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is BaseActivity) {
                    unregisterActivity(activity)
                }
            }

        })
    }

}
