/*
 * Prepares players on join according to their YAML file under "/players". A missing file is
 * created with the starting shard count and "is-dead" set to false. A dead player's inventory is
 * replaced with the respawn-option items in slots 0–4 and a shard item in slot 8 whose lore shows
 * their shard count. A living player whose file still holds "entity-id" gets their saved state
 * restored at once by respawn, in the same order InteractListener's delayed task uses. The
 * constructor builds all the item stacks once from config, and each disabled option stays as AIR.
 */
package me.nordevik.respawn.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

public class JoinListener implements Listener
{
    private Main main;

    private ItemStack shard;
    /**
     * AIR placeholders mean a disabled option simply leaves its hotbar slot empty.
     */
    private ItemStack ws = new ItemStack(Material.AIR, 1);
    private ItemStack eHome = new ItemStack(Material.AIR, 1);
    private ItemStack here = new ItemStack(Material.AIR, 1);
    private ItemStack hereLater = new ItemStack(Material.AIR, 1);
    private ItemStack wSpawn = new ItemStack(Material.AIR, 1);

    public JoinListener(Main main)
    {
        this.main = main;
        // Material.valueOf throws IllegalArgumentException for a name that is not a Material
        // constant, which aborts construction and registration.
        shard = new ItemStack(Material.valueOf(main.getConfig().getString("shard-material")), 1);
        ItemMeta m = shard.getItemMeta();
        m.setDisplayName(Colors.paint(main.getConfig().getString("shard-name")));
        shard.setItemMeta(m);
        if (main.getConfig().getBoolean("enable-here-respawn"))
        {
            here = new ItemStack(Material.valueOf(main.getConfig().getString("here-material")), 1);
            m = here.getItemMeta();
            m.setDisplayName(Colors.paint(main.getConfig().getString("here-name")));
            here.setItemMeta(m);
        }
        if (main.getConfig().getBoolean("enable-here-later-respawn"))
        {
            hereLater = new ItemStack(Material.valueOf(main.getConfig().getString("here-later-material")), 1);
            m = hereLater.getItemMeta();
            // "%value%" is replaced with the later-respawn delay. For example, 30 turns "Respawn
            // in %value%s" into "Respawn in 30s".
            m.setDisplayName(Colors.paint(main.getConfig().getString("here-later-name")
                    .replace("%value%", "" + main.getConfig().getInt("later-respawn-seconds"))));
            hereLater.setItemMeta(m);
        }
        if (main.getConfig().getBoolean("enable-spawnpoint-respawn"))
        {
            wSpawn = new ItemStack(Material.valueOf(main.getConfig().getString("spawnpoint-material")), 1);
            m = wSpawn.getItemMeta();
            m.setDisplayName(Colors.paint(main.getConfig().getString("spawnpoint-name")));
            wSpawn.setItemMeta(m);
        }
        // The Essentials and WayShrines items each need both that plugin to be enabled and its
        // config flag to be set.
        if (main.getServer().getPluginManager().isPluginEnabled("Essentials")
                && main.getConfig().getBoolean("enable-essentials-home-respawn"))
        {
            eHome = new ItemStack(Material.valueOf(
                    main.getConfig().getString("essentials-home-material")), 1);
            m = eHome.getItemMeta();
            m.setDisplayName(Colors.paint(main.getConfig().getString("essentials-home-name")));
            eHome.setItemMeta(m);
        }
        if (main.getServer().getPluginManager().isPluginEnabled("WayShrines")
                && main.getConfig().getBoolean("enable-wayshrines-respawn"))
        {
            ws = new ItemStack(Material.valueOf(main.getConfig().getString("wayshrines-material")), 1);
            m = ws.getItemMeta();
            m.setDisplayName(Colors.paint(main.getConfig().getString("wayshrines-name")));
            ws.setItemMeta(m);
        }
        // Registration comes last, so events only arrive once all items are built.
        main.getServer().getPluginManager().registerEvents(this, main);
    }

    /**
     * HIGHEST priority runs this after handlers of lower priority that also act on the join.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e)
    {
        File f = new File(main.getDataFolder() + "/players", e.getPlayer().getUniqueId() + ".yml");
        if (!f.exists())
        {
            try {
                // The new file is empty, so loading it yields an empty configuration, which is
                // then filled with the initial "shards" and "is-dead" values.
                f.createNewFile();
                FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
                conf.set("shards", main.getConfig().getInt("new-players-shards"));
                conf.set("is-dead", false);
                conf.save(f);
            } catch (IOException ex)
            {
                main.send("§cERROR! Can not save file for §f" + e.getPlayer().getName() +
                        "§c. Report to developer.");
            }
        }
        else
        {
            FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
            if (!conf.getBoolean("is-dead"))
            {
                // "entity-id" left behind while the player is alive marks a pending restore, which
                // is carried out now.
                if (conf.contains("entity-id"))
                {
                    respawn(e.getPlayer());
                }
            }
            else
            {
                Player p = e.getPlayer();
                // The dead player's inventory is wiped and replaced by the option items. Their
                // real items are expected to be held in the file under "inventory".
                p.getInventory().clear();
                p.getInventory().setItem(0, here);
                p.getInventory().setItem(1, hereLater);
                p.getInventory().setItem(2, wSpawn);
                p.getInventory().setItem(3, eHome);
                p.getInventory().setItem(4, ws);
                // shard is shared across all joins, so its meta is rewritten each time with this
                // player's count before being placed in slot 8.
                ItemMeta m = shard.getItemMeta();
                List<String> lore = main.getConfig().getStringList("shard-lore");
                // For example, the lore line "Shards: %shards%" with 3 stored shards becomes
                // "Shards: 3". A missing key shows 0.
                lore.replaceAll(s -> Colors.paint(s.replace("%shards%",
                        String.valueOf(conf.getInt("shards")))));
                m.setLore(lore);
                shard.setItemMeta(m);
                p.getInventory().setItem(8, shard);
            }
        }
    }

    /**
     * Restores saved state immediately, using the same key-by-key restore and delete sequence as
     * InteractListener's delayed task.
     */
    private void respawn(Player p)
    {
        File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
        FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
        if(p != null && p.isOnline())
        {
            p.teleport(conf.getLocation("death-location"));
            if (main.getConfig().getBoolean("keep-exp"))
                p.setTotalExperience(conf.getInt("total-exp"));

            p.getInventory().clear();
            // Slot keys are string indices, so "inventory.0" goes back into slot 0. Inventory is
            // restored only when "keep-inventory" is enabled.
            if (main.getConfig().getBoolean("keep-inventory"))
            {
                if (conf.contains("inventory"))
                    for (String item : conf.getConfigurationSection("inventory").getKeys(false))
                        p.getInventory().setItem(Integer.valueOf(item),
                                conf.getItemStack("inventory." + item));
            }
            conf.set("inventory", null);
            conf.set("total-exp", null);
            conf.set("death-location", null);

            p.setAbsorptionAmount(conf.getDouble("absorption"));
            conf.set("absorption", null);

            p.setAllowFlight(conf.getBoolean("allow-flight"));
            conf.set("allow-flight", null);

            p.setCanPickupItems(conf.getBoolean("can-pickup"));
            conf.set("can-pickup", null);

            p.setFireTicks(conf.getInt("fire-ticks"));
            conf.set("fire-ticks", null);

            p.setWalkSpeed((float)conf.getDouble("walk-speed"));
            conf.set("walk-speed", null);

            p.setCollidable(conf.getBoolean("collidable"));
            conf.set("collidable", null);

            p.setFlying(conf.getBoolean("flying"));
            conf.set("flying", null);

            p.setInvisible(conf.getBoolean("invisible"));
            conf.set("invisible", null);

            p.setInvulnerable(conf.getBoolean("invulnerable"));
            conf.set("invulnerable", null);

            // Existing effects are cleared so that only the saved list remains.
            p.setGlowing(false);
            for(PotionEffect eff: p.getActivePotionEffects())
                p.removePotionEffect(eff.getType());

            if (conf.contains("potion-effects"))
            {
                p.addPotionEffects((List<PotionEffect>)conf.getList("potion-effects"));
                conf.set("potion-effects", null);
            }

            // Dropping "entity-id" ensures the next join does not trigger this restore again.
            conf.set("entity-id", null);

            try {
                conf.save(f);
            } catch (IOException ex) {
                main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on respawn attempt. " +
                        "Report to developer.");
            }
            p.sendMessage(Colors.paint(main.getLocale().getString("respawned")));
        }
    }
}
