/*
 * Turns codes reported by the pattern and number pads into actions on the owning MyCodeView. When
 * owner.verifying is true, an entered code is checked against the saved one. Otherwise a new code
 * is set in two steps, with owner.inputStep and owner.firstInput holding the first entry between
 * calls. Both pads are reset after a failed attempt, and owner.statusListener, when present, is
 * told about clears.
 */
package com.telmerex.flocker.settings.widget;

import android.text.TextUtils;

import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.function.DialogHelper;

final class CodeViewListenerAdapter implements CodeInputListener {
    final MyCodeView owner;

    CodeViewListenerAdapter(MyCodeView view) {
       owner = view;
   }

    @Override
   public final void onClear() {
       if  (owner.statusListener != null) {
            owner.statusListener.onReset();
       }
   }

    @Override
   public final void onInput(String input) {
       // On a match, the view switches to the other input mode when targetMode differs from
       // currentMode. When they are equal, it passes an empty string to saveCode and reports a
       // reset.
       if  (owner.verifying == true) {
            if  (owner.matchesSavedCode(input) == true) {
               if  (owner.targetMode != owner.currentMode) {
                   if (owner.targetMode == 1) {
                        // draw
                       owner.showPatternInput(false);
                   }  else  {
                        // number
                       owner.showNumberInput(false);
                   }
               }  else  {
                   owner.saveCode("");
                   if (owner.statusListener != null) {
                       owner.statusListener.onReset();
                   }
               }
           }  else  {
               // A mismatch keeps the mode and wipes both pads so the user can try again.
               DialogHelper.showToastResource(owner.getContext(), R.string.password_normal_no_match_toast);
               if  (owner.patternView != null) {
                   owner.patternView.reset();
               }
               if  (owner.numberView != null) {
                   owner.numberView.reset();
               }
           }
       }  else  {
           // Step 0 stores the first entry and moves to step 1. An empty input is ignored and
           // leaves the step at 0.
           if  (owner.inputStep == 0) {
               if (! TextUtils.isEmpty(input)) {
                   owner.inputStep = 1;
                   if  (owner.patternView != null) {
                       owner.patternView.resetWithRetry();
                   }

                    if (owner.numberView != null) {
                        owner.numberView.resetWithRetry();
                   }
                   owner.firstInput = input;
               }
           } else {
                // Step 1 saves only when the second entry repeats the first. For example, "1234"
                // then "1234" is saved, while "1234" then "1243" shows a toast and starts over at
                // step 0.
                if (!TextUtils.isEmpty(input)) {
                   if  (input.equals(owner.firstInput)) {
                       owner.saveCode(input);
                   }  else  {
                       DialogHelper.showToastResource(owner.getContext(), R.string.password_normal_twice_no_match_toast);
                       owner.inputStep = 0;
                       if  (owner.patternView != null) {
                           owner.patternView.reset();
                       }
                        if (owner.numberView != null) {
                           owner.numberView.reset();
                       }
                   }
               }
           }
       }
   }
}
