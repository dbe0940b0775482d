package com.server.auditor.ssh.client.synchronization.api.models.group;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Puts every group after its parent group, so that a parent is stored before its children.
 */
public class ReorderGroupUtil<T extends GroupFullData> {

    /**
     * Reorders the list in place; a null list is left alone. Groups whose parent is not in the
     * list keep their order at the front, and a cycle keeps the order it came in.
     */
    public void reorderGroupList(List<T> groups) {
        if (groups == null) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        for (T group : groups) {
            // All ids in the list. A parent outside this set counts as placed, because it cannot
            // be ordered here.
            ids.add(group.mId);
        }
        List<T> ordered = new ArrayList<>();
        Set<Long> placed = new HashSet<>();
        List<T> rest = new ArrayList<>(groups);
        boolean progress = true;
        // Each pass places at least one group or stops. Whatever remains is in or under a cycle.
        // For example, [B (parent A), A] becomes [A, B].
        while (!rest.isEmpty() && progress) {
            progress = false;
            for (T group : new ArrayList<>(rest)) {
                Long parent = group.mParentGroupId;
                if (parent == null || !ids.contains(parent) || placed.contains(parent)) {
                    ordered.add(group);
                    placed.add(group.mId);
                    rest.remove(group);
                    progress = true;
                }
            }
        }
        ordered.addAll(rest);
        // Clear and refill in place, so callers holding this list see the new order.
        groups.clear();
        groups.addAll(ordered);
    }
}
