/*
 * Mutable holder of three ints compared field by field; changing a field while the object is a
 * hash key makes it unfindable.
 */
package app.kad.sdk;

public class IntTriple {
    public int first;
    public int second;
    public int third;
    
    public IntTriple(final int x, final int y, final int z) {
        this.first = x;
        this.second = y;
        this.third = z;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final IntTriple that = (IntTriple)o;
        return this.first == that.first && this.second == that.second && this.third == that.third;
    }
    
    @Override
    public int hashCode() {
        // Field order matters: (1,2,3) gives (1*31+2)*31+3 = 1026, while (3,2,1) gives 2946.
        int result = this.first;
        result = 31 * result + this.second;
        result = 31 * result + this.third;
        return result;
    }
}
