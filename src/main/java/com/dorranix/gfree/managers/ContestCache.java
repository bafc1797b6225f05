/*
 * Holds the contest list in one process-wide instance. setContests swaps in the list reference as
 * given, and containsContest and isActive look a tid up by a linear scan using Contest.equalsId.
 */
package com.dorranix.gfree.managers;

import com.dorranix.gfree.models.Contest;

import java.util.ArrayList;
import java.util.List;

/**
 * The contests the server lists, in memory.
 */
public class ContestCache {

    /**
     * tid of the contest the app runs.
     */
    public static final Integer CONTEST_ID = 301;

    private static final ContestCache INSTANCE = new ContestCache();

    private List<Contest> contests = new ArrayList<>();

    public static ContestCache getInstance() {
        return INSTANCE;
    }

    public void setContests(List<Contest> contests) {
        // The list is not copied, so later changes to the caller's list show here.
        this.contests = contests;
    }

    public boolean containsContest(Integer tid) {
        return find(tid) != null;
    }

    public boolean isActive(Integer tid) {
        Contest contest = find(tid);
        return contest != null && contest.isActive();
    }

    private Contest find(Integer tid) {
        // A null tid or no match gives null, which both queries read as false.
        if (tid != null) {
            for (Contest contest : contests) {
                if (contest.equalsId(tid)) {
                    return contest;
                }
            }
        }
        return null;
    }
}
