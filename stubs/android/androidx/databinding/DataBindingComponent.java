package androidx.databinding;

/**
 * Stand-in for the data binding runtime's DataBindingComponent: the holder of binding adapters
 * given to the generated bindings. The app declares none.
 */
public interface DataBindingComponent {
}
