// Stand-in for the androidx data-binding runtime (not served): the component handed to bindings.
// The app declares no binding adapters of its own, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
