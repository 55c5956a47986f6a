// Stand-in for jetradar's multibackstack BackStackActivity (com.jetradar:multibackstack), because that library
// isn't served here (and the real one extends the old support AppCompatActivity). Same idea on androidx: one back
// stack of fragments per host (tab) id, plus the order in which the hosts were last pushed to, so the global pop
// goes back through the most recently used host first. Unlike the real one, it keeps the fragment instances
// themselves (as FragmentManager's own back stack does) rather than their saved state.
package com.jetradar.multibackstack;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class BackStackActivity extends AppCompatActivity {
    /** Back stacks, the most recently pushed host first. */
    private final LinkedList<HostStack> backStacks = new LinkedList<>();

    private static final class HostStack {
        final int hostId;
        final Deque<Fragment> fragments = new ArrayDeque<>();

        HostStack(int hostId) {
            this.hostId = hostId;
        }
    }

    private HostStack find(int hostId) {
        for (HostStack stack : backStacks) {
            if (stack.hostId == hostId) return stack;
        }
        return null;
    }

    private Fragment pop(HostStack stack) {
        Fragment fragment = stack.fragments.pop();
        if (stack.fragments.isEmpty()) backStacks.remove(stack);
        return fragment;
    }

    /** Puts fragment on top of hostId's back stack; false if it is already there. */
    protected boolean pushFragmentToBackStack(int hostId, Fragment fragment) {
        HostStack stack = find(hostId);
        if (stack == null) {
            stack = new HostStack(hostId);
        } else {
            backStacks.remove(stack);
        }
        backStacks.addFirst(stack);
        if (stack.fragments.peek() == fragment) return false;
        stack.fragments.push(fragment);
        return true;
    }

    /** Takes the top fragment off hostId's back stack, or null if it has none. */
    protected Fragment popFragmentFromBackStack(int hostId) {
        HostStack stack = find(hostId);
        return stack == null ? null : pop(stack);
    }

    /** Takes the top fragment off the most recently pushed host's back stack, with that host's id; null if all are empty. */
    protected Pair<Integer, Fragment> popFragmentFromBackStack() {
        HostStack stack = backStacks.peekFirst();
        return stack == null ? null : Pair.create(stack.hostId, pop(stack));
    }

    /** Leaves only the root (the first fragment pushed) on hostId's back stack; false if it has none. */
    protected boolean resetBackStackToRoot(int hostId) {
        HostStack stack = find(hostId);
        if (stack == null) return false;
        Fragment root = stack.fragments.peekLast();
        stack.fragments.clear();
        stack.fragments.push(root);
        return true;
    }

    /** Empties hostId's back stack; false if it had none. */
    protected boolean clearBackStack(int hostId) {
        for (Iterator<HostStack> it = backStacks.iterator(); it.hasNext(); ) {
            if (it.next().hostId == hostId) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
