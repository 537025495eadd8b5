/*
 * AllForms: a Java 1.4 source using every statement and expression form, with contracts,
 * for checking the class grammar and the Java-text printer. Run: javac AllForms.java && java AllForms
 */
import java.util.Vector;
import java.io.*;

/**
 * A class with everything in it. {@link java.lang.Object}
 *
 * @invariant count >= 0                 // count_not_negative
 * @invariant names != null
 * @author nobody
 */
public class AllForms extends Object implements Serializable, Cloneable {

    /** A javadoc without contracts. */
    private int count;
    /**/
    protected static final String OPEN = "/*", CLOSE = "*/", LINE = "//", DOC = "/**";
    static final char QUOTE = '\'', DQUOTE = '"', SLASH = '/', STAR = '*';
    Vector names = new Vector();
    /**
     * The C-style declarator gives c the type int[]; the trailing comma in its initializer is
     * legal and leaves length 2.
     */
    int a, b = 1, c[] = { 1, 2, };
    int[][] grid = { { 1 }, { 2, 3 } };
    /**
     * 0x7fffffffL is 2147483647 and octal 017 is 15, so big is 2147483672; the L on the first
     * literal keeps that first addition from overflowing int.
     */
    long big = 0x7fffffffL + 017 + 10L;
    double d = 1.5e3 + .5 + 2. + 1e-2 + 3f + 4d;
    transient volatile int tv;
    static int statics;
    String escapes = "tab\there \"quoted\" back\\slash \u0041 /* not a comment */ // nor this";

    static {
        statics = 3;
        statics <<= 1;
    }

    {
        // Runs after super() and before each constructor body that does not begin with this(...),
        // so new AllForms(2) ends with count 3 and names holding "first" then "n".
        count = 1;
        names.addElement("first");
    }

    /*** three stars: still a javadoc comment, without contracts */
    /***/
    /** @require n >= 0 */
    public AllForms(int n) {
        this(n, "n");
    }

    /**
     * @require n >= 0 && s != null     // n_and_s
     * @ensure count == n + 1
     */
    public AllForms(int n, String s) {
        super();
        count = n + 1;
        names.addElement(s);
    }

    /**
     * @param x the value
     * @return twice x
     * @require x < 1000 && x > -1000    // x_small
     * @ensure result == 2 * x           // doubled
     */
    public int twice(int x) {
        return 2 * x;
    }

    /** @ensure result.length == 3 */
    int values()[] {
        return new int[] { 1, 2, 3 };
    }

    /**
     * @require s == null || !s.equals("//")   // no_slashes
     */
    public synchronized String echo(String s) throws IOException, IllegalStateException {
        if (s == null)
            return "null";
        else if (s.length() == 0)
            throw new IllegalStateException("empty");
        else
            return s;
    }

    /**
     * For n = 4 the result is "6,13,6ww1bigcaught:empty;finallytfsync1", traced below.
     */
    public String statements(int n) {
        StringBuffer out = new StringBuffer();
        int i, j = 0, k[] = new int[4];
        final int limit = 10;
        // Each pass adds 1 to k[0] and k[1], and continue outer at p = 2 still runs i++ and j +=
        // 2; at i = 6, break outer exits before that update, leaving i 6, j 13 and k[0] 6.
        outer:
        for (i = 0, j = 1; i < limit; i++, j += 2) {
            for (int p = 0, q[] = { 1 }; p < 3; p++) {
                if (p == 2) continue outer;
                if (i > 5) break outer;
                k[p % 4] += q[0];
            }
        }
        out.append(i).append(',').append(j).append(',').append(k[0]);
        // With n = 4 only n = 3 and n = 1 are odd, which appends "ww" and leaves n at 0; the do
        // loop then raises n to 3.
        while (n > 0) {
            n--;
            if ((n & 1) == 0) continue;
            out.append('w');
        }
        do {
            n++;
        } while (n < 3);
        for (;;) {
            break;
        }
        ;
        {
            int nested = 1;
            out.append(nested);
        }
        // Case 0 has no break and falls into cases 1 and 2; with n = 3 only default runs.
        switch (n) {
        case 0:
            out.append("zero");
        case 1:
        case 2:
            out.append("small");
            break;
        default:
            out.append("big");
        }
        switch (n) {
        }
        try {
            out.append(echo(""));
        } catch (IllegalStateException e) {
            out.append("caught:").append(e.getMessage());
        } catch (IOException e) {
            out.append("io");
        } finally {
            out.append(";finally");
        }
        try {
            out.append("t");
        } finally {
            out.append("f");
        }
        synchronized (this) {
            out.append("sync");
        }
        assert n >= 0 : "n is " + n;
        assert n >= 0;
        /** @require this_is_dropped > 0 */
        int afterContract = 1;
        out.append(afterContract);
        return out.toString();
    }

    public String expressions(Object o) {
        int x = 5, y = 3, z;
        z = x = y = 7;
        // z takes the values 8, 7, 14, 7, 2, 8, 4, 2, 2, 6, then 7.
        z += 1; z -= 1; z *= 2; z /= 2; z %= 5; z <<= 2; z >>= 1; z >>>= 1; z &= 0xff; z |= 4; z ^= 1;
        // With x = y = 7 this is 28 + 3 + 15, since -16 >>> 28 shifts zeros in from the left;
        // shifts is 46.
        int shifts = (x << 2) + (y >> 1) + (-16 >>> 28);
        // Relational operators bind tighter than &, ^ and |, and those bind tighter than && and
        // ||; for x = y = 7 both sides of || are false.
        boolean logic = x > y && !(y >= x) || x <= y ^ true && (x != y) & (x == 7) | false;
        int cond = x > y ? x : y < 0 ? -y : y;
        int cond2 = (x > y ? x : y) + 1;
        // The space in - -x keeps it as two negations rather than a decrement; with x = y = 7 the
        // terms are 0, -1, 7, 7, 7 and -8, so arith is 12.
        int arith = (x + y) * (x - y) / 2 % 3 - (x - (y - 1)) + -(-x) + - -x + +x + ~x;
        // The value is "a312false3": once a String is on the left, each + appends; (z = 3) also
        // changes z, so the returned text starts with 3.
        String concat = "a" + (1 + 2) + 1 + 2 + (x > y) + (z = 3);
        long cast = (long) x + (int) -y + (int) (x / 2.0) + (char) 65;
        Object obj = (Object) "str";
        String str = ((String) obj).toUpperCase();
        Object[] arr = (Object[]) new String[] { "p", "q" };
        boolean inst = o instanceof String && !(o instanceof Integer) && arr instanceof String[];
        int[][] twoD = new int[3][];
        twoD[0] = new int[2];
        twoD[0][1] = twoD.length + new int[4].length + (new int[] { 9, 8 })[1];
        int pre = ++x + --y, post = x++ + y--;
        Class k1 = int.class, k2 = String[].class, k3 = AllForms.class, k4 = void.class;
        Inner in = this.new Inner(2);
        Inner.Deep deep = in.new Deep();
        // The local names hides the field, so the field is reached as this.names; the value is
        // "2:05", because Object's toString is far shorter than 1000 characters and outerCount is
        // 3 + 2.
        String names = this.names.size() + ":" + super.toString().length() / 1000 + deep.outerCount();
        char ch = "abc".charAt(1);
        // The bitwise terms need parentheses because + binds tighter than &, | and ^; with x = 9
        // and y = 5 they append 1, 13 and 12.
        return z + "," + shifts + "," + logic + "," + cond + "," + cond2 + "," + arith + ","
            + concat + "," + cast + "," + str + "," + inst + "," + twoD[0][1] + "," + pre + ","
            + post + "," + k1 + "," + k2.getName() + "," + k3.getName() + "," + k4 + "," + in.v
            + "," + names + "," + ch + "," + (x & y) + (x | y) + (x ^ y) + OPEN + CLOSE + LINE + DOC
            + QUOTE + DQUOTE + escapes.length();
    }

    /** @ensure result.length() > 0 && result.indexOf("&") >= 0   // has_amp */
    public String edges(int x, Object o) {
        // The literal 2147483648 is allowed only as the operand of unary minus.
        int min = -2147483648;
        int a = 1, b = 2, t;
        // Left to right, a becomes 2 and then 3; the second assignment runs only because && found
        // the first part true.
        boolean eq = (a = b) == 2 && (a += 1) + 1 == 4;
        int c1 = a > 0 ? b : (b > 1 ? 7 : 8), c2 = (a > 0 ? true : false) ? 5 : 6;
        boolean neg = !(o instanceof String) || o instanceof String == true;
        Object oo = (Object) (Integer) new Integer(x);
        // For x = 2, a = 3 and b = 2 this is 5 + 2 - 2 + 2 + 4 = 11.
        long sum = (long) (a + b) + (char) x + -x - (-x) + (x - -x);
        String amp = "a<b && c>d &amp; &lt; " + (x < 3 & x > 1) + '\u0041';
        // t is definitely assigned at amp += t because break lbl skips that line; with a = 3, the
        // else branch sets t to 2.
        lbl: {
            if (a > 100)
                break lbl;
            else if (a > 50) {
                t = 1;
            } else
                t = 2;
            amp += t;
        }
        // The else belongs to the inner if; with b = 2 it appends "y".
        if (a > 0)
            if (b > 5)
                amp += "x";
            else
                amp += "y";
        for (int i = 0, arr[] = new int[2]; i < arr.length; i++)
            amp += arr[i];
        do
            a--;
        while (a > 0);
        while (a < 2)
            a++;
        Object o2 = new Object() {
            int n;
            {
                n = 3;
            }
            public String toString() {
                return "anon" + n;
            }
        };
        // c1 + c2 come after a String, so they append "2" and "5" rather than add; any int % 1 is
        // 0.
        return min + "," + eq + "," + c1 + c2 + neg + oo + sum + amp + o2 + ((Object) amp).hashCode() % 1;
    }

    /**
     * main calls this after expressions, with count 3; run() raises count to 4, so the result is 4
     * + 4 = 8.
     */
    public int locals() {
        class Local {
            int v;
            Local(int v) {
                this.v = v;
            }
            int get() {
                return v;
            }
        }
        Runnable r = new Runnable() {
            int runs;
            public void run() {
                runs++;
                count++;
            }
        };
        r.run();
        Local l = new Local(4);
        return l.get() + count;
    }

    /** An inner class. @invariant v >= 0 */
    class Inner {
        int v;
        Inner(int v) {
            this.v = v;
        }
        class Deep {
            int outerCount() {
                return AllForms.this.count + Inner.this.v;
            }
        }
    }

    static class Nested extends Inner {
        Nested(AllForms outer) {
            // Nested is static and has no enclosing AllForms, so outer.super(9) gives Inner's
            // constructor the enclosing instance it needs.
            outer.super(9);
        }
    }

    /**
     * An interface.
     * @invariant true
     */
    interface Shape extends Cloneable, Serializable {
        int SIDES = 4;
        /**
         * @require scale > 0
         * @ensure result >= 0 */
        double area(double scale) throws IllegalArgumentException;
    }

    static abstract strictfp class Square implements Shape {
        public double area(double scale) {
            return scale * scale;
        }
        abstract void nothing();
        native void nat();
    }

    public static void main(String[] args) throws Exception {
        AllForms f = new AllForms(2);
        System.out.println(f.twice(21));
        System.out.println(f.values().length);
        System.out.println(f.echo("hi"));
        System.out.println(f.statements(4));
        System.out.println(f.expressions("s"));
        System.out.println(f.locals());
        System.out.println(f.edges(2, "s"));
        System.out.println(new Nested(f).v);
        // An anonymous subclass supplies nothing(), so area(3) prints 9.0.
        System.out.println(new Square() { void nothing() {} }.area(3));
        // No String comes before these operands, so + adds them as numbers, and the sum is a
        // double because of d.
        System.out.println(statics + f.big + f.d + f.c[1] + f.grid[1][1] + f.b);
    }
/* begin-ctest
tcreate new AllForms(1);
tunit twice_one "twice of one" {
    if (twice(1) != 2) throw new Exception("2 expected");
}
end-ctest */
    /** @require trailing_contract_is_dropped */
}
/** @invariant dropped_at_end_of_file */
