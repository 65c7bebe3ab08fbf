public class MMath {
	
    /**
     * Newton iteration for the integer square root, run while it falls; e.g. n=10 gives 10, 5, 3,
     * 3 and n=8 gives 8, 4, 3, 2, 3, so 2. Zero or negative input gives 0.
     */
    public static int Sqrt(int n) { 
        if (n <= 0) return 0;
        
        int s_prev = n;
        int s      = n;
        do {
        	s_prev = s;
        	s=(s+n/s)>>>1;
        } while (s<s_prev);
        
        return s_prev;
    }
	
}
