/*
 * Starts the program: shows the Runner control frame, then moves it to (200, 500).
 */
package progressbar;

public class Main {
    public static void main(String[] args){
        Runner mainRunner = new Runner();
        mainRunner.setVisible(true);
        mainRunner.setLocation(200, 500);
    }
    
}
