/*
 * Unlike the library, which finds a binding through its generated mapper, this stub derives the
 * binding class name from the root's tag and builds it by reflection; having no setter, the
 * default component stays null.
 */
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the data binding runtime's DataBindingUtil. A layout's root is tagged
 * "layout/NAME_0"; its binding is the app's generated class PACKAGE.databinding.NameBindingImpl,
 * made with its (DataBindingComponent, View) constructor.
 */
public class DataBindingUtil {
    private static DataBindingComponent sDefaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return sDefaultComponent;
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, sDefaultComponent);
    }

    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent component) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        return bind(attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view, component);
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root, DataBindingComponent component) {
        if (root.getTag() instanceof ViewDataBinding) return (T) root.getTag();
        String tag = (String) root.getTag();
        String name = tag.substring("layout/".length(), tag.lastIndexOf('_'));
        StringBuilder className = new StringBuilder(root.getContext().getPackageName());
        className.append(".databinding.");
        for (String part : name.split("_")) className.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        try {
            return (T) Class.forName(className.append("BindingImpl").toString())
                    .getConstructor(DataBindingComponent.class, View.class).newInstance(component, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binding for layout " + name, e);
        }
    }
}
