package android.support.v7;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.google.android.material.internal.ViewUtils;

public final class EditTextFocusHelper<S> {

	// 모든 EditText가 포커스를 잃으면 키보드를 내립니다.
	// 첫 번째 EditText에 포커스를 주고 키보드를 표시합니다.
	public static void hideKeyboardOnFocusLoss(@NonNull EditText... args) {
		// Without this return, args[0] below would throw ArrayIndexOutOfBoundsException.
		if(args.length == 0) return;
		View.OnFocusChangeListener hideListener = (view, hasFocus) -> {
			// If focus moved to another of these fields, the keyboard stays up.
			for (EditText arg : args){
				if (arg.hasFocus()) return;
			}
			ViewUtils.hideKeyboard(view);
		};
		for (EditText arg : args){
			// Replaces any focus listener the field already had.
			arg.setOnFocusChangeListener(hideListener);
		}
		ViewUtils.requestFocusAndShowKeyboard(args[0]);
	}

}
