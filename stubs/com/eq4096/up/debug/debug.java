// Stand-in for the UP host's debug log: prints each line to standard output.
package com.eq4096.up.debug;

public class debug {
    public static void out(String line) {
        System.out.println(line);
    }
}
