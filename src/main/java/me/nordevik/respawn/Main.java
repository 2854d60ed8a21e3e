/*
 * Starts the plugin. On enable it writes the default config and locale, creates the per-player
 * data folder, looks up the Essentials and WayShrines plugins, and builds the listeners and
 * commands, each of which registers itself with this instance. Those classes later read the
 * locale, config and the two plugin handles through the getters below, so the handles are only set
 * once onEnable has run.
 */
package me.nordevik.respawn;

import com.earth2me.essentials.IEssentials;

import java.io.File;

import me.nordevik.respawn.commands.ReSpawnCommand;
import me.nordevik.respawn.commands.ShardsCommand;
import me.nordevik.respawn.listeners.DeadListener;
import me.nordevik.respawn.listeners.InteractListener;
import me.nordevik.respawn.listeners.JoinListener;
import me.nordevik.respawn.listeners.LethalDamageListener;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
	
	/**
	 * Player files are named by UUID plus ".yml" inside the players folder, the same path the
	 * commands and listeners build.
	 */
	private File localeFile = new File(getDataFolder(), "locale.yml");
	private File folder = new File(getDataFolder(), "players");
	
	private FileConfiguration locale;
	private IEssentials ess;
	private me.nordevik.wayshrines.Main wayShrines;

	public void onEnable(){
		saveDefaultConfig();
		saveDefaultLocale();
		
		// saveDefaultConfig has already written config.yml into the data folder by this point, so
		// mkdir only has to create this one level.
		if(!folder.exists()) folder.mkdir();
		
		this.ess = (IEssentials) getServer().getPluginManager().getPlugin("Essentials");
		this.wayShrines = (me.nordevik.wayshrines.Main) getServer().getPluginManager().getPlugin("WayShrines");
		
		new JoinListener(this);
		new LethalDamageListener(this);
		new DeadListener(this);
		new InteractListener(this);
		
		new ReSpawnCommand(this);
		new ShardsCommand(this);
		
		send("§aPlugin enabled!");
		
	}
	
	private void saveDefaultLocale() {
		// Passing false keeps an existing locale.yml. The file is read once here, so later edits
		// to it are not picked up while the plugin runs.
		if(!localeFile.exists()) saveResource("locale.yml", false);
		this.locale = YamlConfiguration.loadConfiguration(localeFile);
	}
	
	public void onDisable(){
		send("§cPlugin disabled!");
	}
	
	public void send(String s) {
		getServer().getConsoleSender().sendMessage("[ReSpawn] " + s);
	}
	
	public FileConfiguration getLocale() {
		return this.locale;
	}
	
	public IEssentials getEssentials() {
		return this.ess;
	}
	
	public me.nordevik.wayshrines.Main getWayShrines() {
		return this.wayShrines;
	}

}
