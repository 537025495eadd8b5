/**
 * A counter that only goes up.
 *
 * @invariant count >= 0            // count_not_negative
 */
public class Counter {

    /**
     * Never set below zero: the constructor takes start >= 0 and add only takes step > 0, which
     * keeps count_not_negative.
     */
    private int count;

    /**
     * @require start >= 0           // start_not_negative
     */
    public Counter(int start) {
        count = start;
    }

    /**
     * Adds a step to the counter.
     *
     * @require step > 0             // step_positive
     * @ensure  result == count      // returns_count
     */
    public int add(int step) {
        // With step > 0 the count always grows, as the class comment promises.
        count = count + step;
        // Returning the new count is what returns_count states.
        return count;
    }

    public int getCount() {
        return count;
    }

/* begin-ctest
tcreate new Counter(5);
tunit add_one "adds one to the counter" {
    int before = getCount();
    if (add(1) != before + 1) throw new Exception("one more expected");
}
tunit zero_step "a zero step breaks the precondition" "second string: the comment" fail {
    add(0);
}
tcase adding "one good and one bad step"
    tcreate new Counter(0);
    preamb { add(2); }
    list add_one, zero_step;
    postamb { add(3); }
tsuite everything "all the cases"
    list adding;
end-ctest */
}
