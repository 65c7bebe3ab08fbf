public class MMath {
	
    /**
     * Newton iteration for the integer square root, capped at 16 steps; e.g. n=10 gives 10, 5, 3,
     * 3. Zero or negative input gives 0.
     */
    public static int Sqrt(int n) { 
        if (n <= 0) return 0;
        
        int s_prev = n;
        int s      = n;
        int i=0;
        do {
        	s_prev = s;
        	s=(s+n/s)>>1;
        	i++;
        } while ((s_prev!=s) && (i<16));
        
        return s;
    }
	
}
