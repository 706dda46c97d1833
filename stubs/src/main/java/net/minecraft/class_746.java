// Stand-in for the game's client player under its Fabric (intermediary) name.
package net.minecraft;

public class class_746 {
    /** sendMessage */
    public void method_7353(class_2561 message, boolean overlay) { System.out.println("[chat] " + message.text); }
}
