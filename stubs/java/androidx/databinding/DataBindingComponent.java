/*
 * Stands in for the interface that the data-binding compiler generates into each app using data
 * binding (it is not part of the served library). The app declares no binding adapters, so the
 * generated interface has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
