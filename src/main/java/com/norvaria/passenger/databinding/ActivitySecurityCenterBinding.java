/*
 * Binds the security-center layout: five buttons share one click listener, and tv_location shows
 * the address from the view model's location LiveData or a loading text. The setters mark the
 * binding dirty and request a rebind. executeBindings then reads the current view model,
 * re-subscribes to its location LiveData in slot 0, and writes both views. A change in that
 * LiveData reaches onFieldChange, which marks the binding dirty again so the next pass refreshes
 * the address.
 */
package com.norvaria.passenger.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.amap.api.location.AMapLocation;
import com.norvaria.passenger.BR;
import com.norvaria.passenger.R;
import com.norvaria.passenger.viewmodel.SecurityCenterViewModel;

/**
 * Binding of layout activity_security_center, as AGP's binding compiler would generate it. The layout binds
 * android:onClick="@{onClickListener}" on its five buttons and
 * android:text="@{viewModel.location.address ?? @string/loading_location}" on tv_location.
 */
public class ActivitySecurityCenterBinding extends ViewDataBinding {
    public final TextView tvService;
    private final TextView tvLocation;
    private final View[] buttons;
    private SecurityCenterViewModel mViewModel;
    private View.OnClickListener mOnClickListener;
    /**
     * True while a rebind is pending. hasPendingBindings reports it and executeBindings clears it.
     */
    private boolean dirty = true;

    public ActivitySecurityCenterBinding(DataBindingComponent component, View root) {
        // The 1 reserves one observed-field slot, which executeBindings uses as slot 0 for the
        // location LiveData.
        super(component, root, 1);
        tvService = root.findViewById(R.id.tv_service);
        tvLocation = root.findViewById(R.id.tv_location);
        buttons = new View[] {root.findViewById(R.id.btn_privacy), root.findViewById(R.id.btn_service),
                root.findViewById(R.id.btn_rescue), root.findViewById(R.id.btn_insurance),
                root.findViewById(R.id.btn_cry_for_help)};
        setRootTag(root);
        // Schedules the first executeBindings, so tv_location shows the loading text even before
        // any variable is set.
        invalidateAll();
    }

    public SecurityCenterViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(SecurityCenterViewModel viewModel) {
        mViewModel = viewModel;
        dirty = true;
        notifyPropertyChanged(BR.viewModel);
        requestRebind();
    }

    public View.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        dirty = true;
        notifyPropertyChanged(BR.onClickListener);
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == BR.viewModel) {
            // The cast throws ClassCastException if the value is of another type.
            setViewModel((SecurityCenterViewModel) variable);
        } else if (variableId == BR.onClickListener) {
            setOnClickListener((View.OnClickListener) variable);
        } else {
            // Unknown ids return false, telling the caller the variable is not in this layout.
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        LiveData<AMapLocation> location = mViewModel == null ? null : mViewModel.getLocation();
        // Registering null in slot 0 drops the observer on an earlier view model's LiveData, so a
        // replaced view model no longer triggers rebinds.
        updateLiveDataRegistration(0, location);
        AMapLocation value = location == null ? null : location.getValue();
        String address = value == null ? null : value.getAddress();
        // Falls back to loading_location when there is no view model, no location yet, or a
        // location without an address.
        tvLocation.setText(address != null ? address : getRoot().getContext().getString(R.string.loading_location));
        // A null listener clears the click handlers on all five buttons.
        for (View button : buttons) button.setOnClickListener(mOnClickListener);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the location LiveData, is observed. Other slot ids are reported as not
        // handled.
        if (localFieldId != 0) return false;
        dirty = true;
        return true;
    }
}
