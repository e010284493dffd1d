/*
 * Subclass of window adding two methods with empty bodies.
 */
package progressbar;

public class Threader extends window {
    public void main() {
    }
    
    public void threader() {
    }

}
