package com.brisavex.common.fragment;

/**
 * The automatic-exercise tab of broker 50, which ExerciseActivity picks by the firm's id: the same
 * page as AutoExerciseFragment.
 */
public class AutoExerciseMSFragment extends AutoExerciseFragment {
    public static AutoExerciseMSFragment newInstance() {
        return new AutoExerciseMSFragment();
    }
}
