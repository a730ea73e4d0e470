/*
 * Holds a list of SearchResult entries, each with the same short keys as a contact row: c, d, u,
 * g, n, i, e and an int s. SearchResult orders entries by g with a plain String comparison, so
 * sorting puts entries with equal g next to each other.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class SearchUserListResInfo implements Serializable {

    private List<SearchResult> list;

    public List<SearchResult> getList() {
        return list;
    }

    public void setList(List<SearchResult> list) {
        this.list = list;
    }

    public static class SearchResult implements Serializable, Comparable<SearchResult> {

        private String c;
        private String d;
        private String u;
        private String g;
        private String n;
        private String i;
        private String e;
        private int s;

        public String getC() {
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public String getU() {
            return u;
        }

        public void setU(String u) {
            this.u = u;
        }

        public String getG() {
            return g;
        }

        public void setG(String g) {
            this.g = g;
        }

        public String getN() {
            return n;
        }

        public void setN(String n) {
            this.n = n;
        }

        public String getI() {
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getE() {
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public int getS() {
            return s;
        }

        public void setS(int s) {
            this.s = s;
        }

        @Override
        public int compareTo(SearchResult o) {
            // A null g on either side is replaced before comparing, so it never throws, and two
            // null values compare as equal. The comparison is String.compareTo, which is
            // case-sensitive: "B" sorts before "a" because uppercase letters have lower char
            // values.
            String a = g == null ? "" : g;
            String b = o.g == null ? "" : o.g;
            return a.compareTo(b);
        }
    }
}
