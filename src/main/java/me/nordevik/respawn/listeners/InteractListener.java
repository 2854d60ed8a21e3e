/*
 * Lets a living player revive a dead player by right-clicking an armor stand tagged with that
 * player's UUID. onInteract cancels the click and checks the stand's allow flag and the clicker's
 * state through isAlive, which reads "is-dead" from the per-player YAML files under the data
 * folder's "/players" directory. When "respawn-shard" is on, it also takes one shard from the
 * clicker's file. It then calls respawn, which sets the stand's flag to 0 and schedules a delayed
 * task that removes the stand and restores the dead player's saved state from their file.
 */
package me.nordevik.respawn.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

public class InteractListener implements Listener
{
    /**
     * Plugin instance, used for the data keys, config, locale strings, logging through send and
     * task scheduling.
     */
    private Main main;

    public InteractListener(Main main)
    {
        this.main = main;
        // Registers itself with the plugin manager, so constructing the listener is enough to
        // start receiving events.
        main.getServer().getPluginManager().registerEvents(this, main);
    }

    @EventHandler
    public void onInteract(PlayerInteractAtEntityEvent e)
    {
        // Only entities carrying a "respawn-uuid" string are handled, and each of them is treated
        // as an armor stand. Other clicks pass through untouched.
        if(e.getRightClicked().getPersistentDataContainer().has(new NamespacedKey(main, "respawn-uuid"),
                PersistentDataType.STRING))
        {
            Player c = e.getPlayer();
            ArmorStand s = (ArmorStand) e.getRightClicked();

            // Cancelled before any checks, so a tagged stand is never manipulated normally, even
            // when the revive is refused.
            e.setCancelled(true);
            // A stand is revivable only while "respawn-allow" is 1. respawn sets it to 0, so any
            // other value sends "player-blocked".
            if (s.getPersistentDataContainer().get(new NamespacedKey(main, "respawn-allow"), PersistentDataType.INTEGER) == 1)
            {
                // A clicker who is dead themselves gets no message and nothing happens.
                if(isAlive(c))
                {
                    OfflinePlayer p = main.getServer().getOfflinePlayer(
                            UUID.fromString(s.getPersistentDataContainer().get(
                            new NamespacedKey(main, "respawn-uuid"), PersistentDataType.STRING)));

                    // In shard mode the cost is paid by the clicker c, not by the player being
                    // revived.
                    if (main.getConfig().getBoolean("respawn-shard"))
                    {
                        if(p.isOnline())
                        {
                            File f = new File(main.getDataFolder() + "/players", c.getUniqueId().toString() + ".yml");
                            FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
                            // A missing "shards" key reads as 0, so a player with no count cannot
                            // pay. For example, 2 shards becomes 1 and the revive goes ahead.
                            if (conf.getInt("shards") > 0)
                            {
                                conf.set("shards", conf.getInt("shards") - 1);
                                try {
                                    // If saving fails, an error is reported through main.send and
                                    // the revive still proceeds.
                                    conf.save(f);
                                } catch (IOException ex) {
                                    main.send("§cERROR! Can not save file for §f" + c.getName() + "§c on respawn " +
                                            "attempt. Report to developer.");
                                }
                                // p.getPlayer() is non-null here because isOnline was checked just
                                // above. The reviver's name and the revived player's name are
                                // swapped into the two messages.
                                respawn(p.getPlayer(), s);
                                p.getPlayer().sendMessage(Colors.paint(main.getLocale()
                                        .getString("being-respawned").replace("%player%", c.getName())));
                                c.sendMessage(Colors.paint(main.getLocale()
                                        .getString("respawning").replace("%player%", p.getPlayer().getName())));
                            } else
                            {
                                c.sendMessage(Colors.paint(main.getLocale().getString("no-shards")));
                            }
                        } else
                        {
                            c.sendMessage(Colors.paint(main.getLocale().getString("player-offline")));
                        }
                    } else
                    {
                        // Without shards, the only requirement is that the dead player is online.
                        if(p.isOnline())
                        {
                            respawn(p.getPlayer(), s);
                            p.getPlayer().sendMessage(Colors.paint(main.getLocale()
                                    .getString("being-respawned").replace("%player%", c.getName())));
                            c.sendMessage(Colors.paint(main.getLocale()
                                    .getString("respawning").replace("%player%", p.getPlayer().getName())));
                        } else
                        {
                            c.sendMessage(Colors.paint(main.getLocale().getString("player-offline")));
                        }
                    }
                }
            } else
            {
                c.sendMessage(Colors.paint(main.getLocale().getString("player-blocked")));
            }
        }
    }

    private void respawn(Player p, ArmorStand s)
    {
        // Blocks the stand while the revive is pending, so a second click neither pays nor
        // schedules again.
        s.getPersistentDataContainer().set(new NamespacedKey(main, "respawn-allow"), PersistentDataType.INTEGER, 0);
        // The task captures p and s, and it runs on the server thread after the configured delay.
        BukkitRunnable r = new BukkitRunnable() {
            @Override
            public void run() {
                // The player may have come back another way in the meantime.
                if(isAlive(p)) return;
                // The file is re-read at run time, so it sees any changes made during the delay.
                File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
                FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
                // The stand is removed even when the player has gone offline. In that case the
                // file is not saved, so "is-dead" keeps its stored value.
                s.remove();

                conf.set("is-dead", false);
                if(p.isOnline())
                {
                    p.teleport(conf.getLocation("death-location"));
                    if (main.getConfig().getBoolean("keep-exp"))
                        p.setTotalExperience(conf.getInt("total-exp"));

                    // Clearing first means any slot absent from the saved "inventory" section ends
                    // up empty.
                    p.getInventory().clear();
                    if (main.getConfig().getBoolean("keep-inventory"))
                    {
                        // Keys are slot indices stored as strings. For example, "inventory.5" is
                        // placed into slot 5.
                        if (conf.contains("inventory"))
                            for (String item : conf.getConfigurationSection("inventory").getKeys(false))
                                p.getInventory().setItem(Integer.valueOf(item),
                                        conf.getItemStack("inventory." + item));
                    }
                    // Stored entries are dropped once applied, so the same snapshot is not applied
                    // again.
                    conf.set("inventory", null);
                    conf.set("total-exp", null);
                    conf.set("death-location", null);

                    // Missing keys fall back to the configuration defaults (0, false) when read.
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

                    p.setGlowing(false);
                    // All current effects are removed before the saved ones are added, so only the
                    // saved set remains.
                    for(PotionEffect eff: p.getActivePotionEffects())
                        p.removePotionEffect(eff.getType());

                    if (conf.contains("potion-effects"))
                    {
                        p.addPotionEffects((List<PotionEffect>)conf.getList("potion-effects"));
                        conf.set("potion-effects", null);
                    }

                    // Removing "entity-id" stops JoinListener.onJoin from running its restore
                    // again on the next join.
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
        };
        // The delay is configured in seconds and converted to ticks at 20 per second. For example,
        // 5 becomes 100 ticks.
        r.runTaskLater(main, main.getConfig().getInt("another-player-respawn-delay") * 20L);
    }

    /**
     * Treats a player with no data file as alive. Otherwise it returns the negation of "is-dead",
     * and a missing key also counts as alive.
     */
    private boolean isAlive(Player player)
    {
        File f = new File(main.getDataFolder() + "/players", player.getUniqueId().toString() + ".yml");
        if(f.exists())
        {
            FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
            return !conf.getBoolean("is-dead");
        } else
        {
            return true;
        }
    }
}
