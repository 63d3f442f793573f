/*
 * applySkin may throw any of four reflection exceptions, which the caller must handle; removeSkin
 * declares none.
 */
package skinning;

import java.lang.reflect.InvocationTargetException;

/**
 * A view or adapter that SkinHelper re-skins: applySkin when a custom skin is chosen, removeSkin
 * when the skin goes back to normal. Skin files are read through a reflected AssetManager, so
 * applySkin passes on its reflection errors.
 */
public interface Skinnable {
    void applySkin() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;

    void removeSkin();
}
