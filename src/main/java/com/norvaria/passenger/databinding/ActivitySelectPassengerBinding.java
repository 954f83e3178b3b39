/*
 * Binds the passenger-selection layout, which declares no variables. It only looks up the contact
 * button, confirm button and the name and phone fields, so callers can use them directly. Because
 * nothing is bound, the rebind hooks are empty and no pending bindings are ever reported.
 */
package com.norvaria.passenger.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norvaria.passenger.R;

/** Binding of layout activity_select_passenger (no variables), as AGP's binding compiler would generate it. */
public class ActivitySelectPassengerBinding extends ViewDataBinding {
    public final TextView btnContact;
    public final Button btnConfirm;
    public final EditText etName;
    public final EditText etPhone;

    public ActivitySelectPassengerBinding(DataBindingComponent component, View root) {
        // 0 observed-field slots, since no LiveData or observable is bound.
        super(component, root, 0);
        btnContact = root.findViewById(R.id.btn_contact);
        btnConfirm = root.findViewById(R.id.btn_confirm);
        etName = root.findViewById(R.id.et_name);
        etPhone = root.findViewById(R.id.et_phone);
        setRootTag(root);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is rejected, since the layout declares none.
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
