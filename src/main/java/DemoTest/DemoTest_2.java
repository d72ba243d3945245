/*
 * Builds a list holding the integers 1 through 20, then prints them one per line in reverse, from
 * 20 down to 1.
 */
package DemoTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoTest_2 {
    private static Map<Integer,TestClass> map = new HashMap<>();

    private static List<TestClass> list = new ArrayList<>();

    public static void main(String[] args){
        List<Integer> list = new ArrayList();
        for(int i=0; i<20; i++){
            list.add(i+1);
        }
        // Counting down from size()-1 to 0 prints the last element first.
        for (int i=list.size()-1; i>=0; i--){
            System.out.println(list.get(i));
        }
    }
}
