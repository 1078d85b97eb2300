package androidx.databinding;

/**
 * Stand-in for the data binding runtime's BaseObservable, the base of ViewDataBinding: the
 * generated binding tells it of a changed variable; the app registers no callback to hear it.
 */
public class BaseObservable {
    public void notifyPropertyChanged(int fieldId) {
    }
}
