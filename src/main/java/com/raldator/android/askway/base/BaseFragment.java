/*
 * Base fragment with shortcuts for opening another activity by class, optionally carrying a Bundle
 * of extras or a caller-built Intent and optionally overriding the transition animations, plus a
 * short toast helper.
 */
package com.raldator.android.askway.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class BaseFragment extends Fragment
{
    protected void startActivity(Class<?> targetClass)
    {
        Intent intent = new Intent(getActivity(), targetClass);
        startActivity(intent);
    }

    protected void startActivity(Class<?> targetClass, Bundle bundle)
    {
        Intent intent = new Intent(getContext(), targetClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    protected void startAnimationActivity(Class<?> targetClass, int enterAnim, int exitAnim)
    {
        Intent intent = new Intent(getContext(), targetClass);
        startActivity(intent);
        // overridePendingTransition must follow startActivity to apply the two animation resources
        // to this launch, and it requires the fragment to be attached to an activity.
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    protected void startAnimationActivity(Class<?> targetClass, Bundle bundle, int enterAnim, int exitAnim)
    {
        Intent intent = new Intent(getContext(), targetClass);
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    protected void startAnimationActivity(Class<?> targetClass, Intent intent, int enterAnim, int exitAnim)
    {
        // Retargets the caller's Intent in place, keeping any extras and flags it already holds.
        intent.setClass(getContext(), targetClass);
        startActivity(intent);
        getActivity().overridePendingTransition(enterAnim, exitAnim);
    }

    protected void toastUtils(String name)
    {
        Toast.makeText(getActivity(),name,Toast.LENGTH_SHORT).show();
    }
}
