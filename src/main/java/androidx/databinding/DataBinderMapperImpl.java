/*
 * Maps layout ids and root tags to the two hand-written binding classes, and binding-variable ids
 * to their names, so the data-binding runtime can find the binding for an inflated layout.
 * getLayoutId turns a root tag into a layout id, and getDataBinder builds the binding for that id.
 */
package androidx.databinding;

import android.view.View;

import com.norvaria.passenger.R;
import com.norvaria.passenger.databinding.ActivitySecurityCenterBinding;
import com.norvaria.passenger.databinding.ActivitySelectPassengerBinding;

/** What AGP's binding compiler would generate: maps the two binding layouts to their hand-written bindings. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Indexed by the ids in BR (0 _all, 1 onClickListener, 2 viewModel), so this order must match
     * those constants.
     */
    private static final String[] BR_NAMES = {"_all", "onClickListener", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_select_passenger) return new ActivitySelectPassengerBinding(component, view);
        if (layoutId == R.layout.activity_security_center) return new ActivitySecurityCenterBinding(component, view);
        // Any other layout id gives null, meaning no binding exists for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Neither layout binds several root views, so this form always yields null.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_select_passenger_0".equals(tag)) return R.layout.activity_select_passenger;
        if ("layout/activity_security_center_0".equals(tag)) return R.layout.activity_security_center;
        // 0 means the tag names no known layout.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids outside 0..2 give null. For example, 2 gives "viewModel" and 3 gives null.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
