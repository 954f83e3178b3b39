package androidx.databinding;

/** What AGP's binding compiler would generate: the app's binding adapters are all static, so it is empty. */
public interface DataBindingComponent {
}
