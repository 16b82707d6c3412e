/*
 * Runs the mediation for one manager. start reads the network settings, keeps each integrated
 * adapter the settings name, gathers bidding entries and initializes adapters on the background
 * thread. Each successful report adds that network's bidding and regular agents to a waterfall per
 * ad type, and the listener hears once all adapters have answered. loadAd walks a waterfall until
 * one agent is requested, and agent reports move the walk on or end it. showAd shows the first
 * ready agent and routes its events to the caller's callback; a shown banner is reloaded on a
 * timer guarded by a generation counter.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.os.SystemClock
import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationBridge
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.cleversolutions.internal.adcolony.AdColonyAdapter
import com.cleversolutions.internal.adcolony.AdMobMediation
import com.cleversolutions.internal.adcolony.AppLovinAdapter
import com.cleversolutions.internal.adcolony.ChartboostAdapter
import com.cleversolutions.internal.adcolony.InMobiAdapter
import com.cleversolutions.internal.adcolony.IronSourceAdapter
import com.cleversolutions.internal.adcolony.StartAppAdapter
import com.cleversolutions.internal.adcolony.SuperAwesomeAdapter
import org.json.JSONException
import org.json.JSONObject

/**
 * Drives the networks: initializes their adapters, keeps a waterfall of agents for each ad type
 * and loads and shows through it. Its state is kept on the main thread.
 */
class MediationManagerImpl(
    private val managerID: String,
    private val enabledTypes: Int,
    val isDemo: Boolean,
    private val extras: Map<String, String>,
    private val listener: OnInitializationListener?
) : MediationManager {

    /**
     * Copied into each banner agent just before its request, so a change applies from the next
     * load.
     */
    override var bannerSize: AdSize = AdSize.BANNER

    private val adapters = ArrayList<MediationAdapter>()
    private val infos = HashMap<MediationAdapter, MediationInfo>()
    /**
     * Per ad type, the bidding object that every adapter filled; its keys are network names.
     */
    private val biddingResults = HashMap<AdType, JSONObject>()
    /**
     * started holds adapters whose initialization began, and answered holds those that reported;
     * their sizes decide when held-back adapters start and when the listener is told.
     */
    private val started = HashSet<MediationAdapter>()
    private val answered = HashSet<MediationAdapter>()
    private val errors = ArrayList<String>()
    /**
     * Networks locked through lockNetwork; an adapter started while its network is here waits in
     * waitingForUnlock.
     */
    private val lockedNetworks = HashSet<String>()
    private val waitingForUnlock = ArrayList<MediationAdapter>()
    private val waterfalls = AdType.values().associateWith { Waterfall(it) }
    /**
     * The elapsed-realtime moment before which requestFrom passes over an agent that failed with a
     * delay.
     */
    private val skipUntil = HashMap<MediationAgent, Long>()
    private var shownBanner: MediationBannerAgent? = null
    private var bannerContainer: ViewGroup? = null
    /**
     * Bumped by each scheduleRefresh and hideBanner; a pending refresh whose captured value
     * differs does nothing.
     */
    private var refreshGeneration = 0
    /**
     * True while a refresh load is in flight, so the next loaded banner replaces the shown one.
     */
    private var refreshing = false

    fun getMetaData(key: String): String? = extras[key]

    /**
     * Ordinal n maps to bit 1 shl n: with enabledTypes 3, Banner (1) and Interstitial (2) pass and
     * Rewarded (4) does not.
     */
    private fun isEnabled(type: AdType) = enabledTypes and (1 shl type.ordinal) != 0

    internal fun start() = CASHandler.main {
        val networks = try {
            // Demo mode uses an empty settings object and keeps every adapter; otherwise a missing
            // resource gives null, and unreadable JSON is caught as null too.
            if (isDemo) JSONObject() else javaClass.getResourceAsStream("/cas_settings_$managerID.json")
                ?.bufferedReader()?.use { JSONObject(it.readText()) }
        } catch (e: JSONException) {
            null
        }
        if (networks == null) {
            listener?.onInitialization(false, "Settings not found")
            return@main
        }
        // Adapters that fail to construct or whose verification throws are logged and left out, so
        // adapters holds only integrated networks, in ADAPTERS order.
        for (adapterClass in ADAPTERS) {
            try {
                val adapter = adapterClass.getDeclaredConstructor().newInstance()
                if (!isDemo && !networks.has(adapter.network)) continue
                adapter.versionAndVerify
                adapter.setManager(this)
                adapters.add(adapter)
                infos[adapter] = MediationInfo(adapter.network,
                    networks.optJSONObject(adapter.network)?.toString(), isDemo)
            } catch (e: Throwable) {
                Log.w("CAS", "${adapterClass.simpleName} is not integrated: $e")
            }
        }
        // Bidding requests are built only for enabled interstitial and rewarded types, each
        // adapter adding its own entry.
        val bidding = networks.optJSONObject("bidding")
        if (bidding != null) {
            for (type in arrayOf(AdType.Interstitial, AdType.Rewarded)) {
                if (!isEnabled(type)) continue
                val result = JSONObject()
                adapters.forEach { it.buildBiddingRequest(bidding, type, result) }
                biddingResults[type] = result
            }
        }
        adapters.forEach { it.prepareSettings(infos.getValue(it)) }
        // Early adapters go first; if none is early, all start now.
        val early = adapters.filter { it.isEarlyInit }
        (early.ifEmpty { adapters }).forEach(::startInit)
        // With no adapters this reports failure with No networks straight away.
        checkInitialized()
    }

    private fun startInit(adapter: MediationAdapter) {
        started.add(adapter)
        // A locked network's adapter counts as started, but its initMain waits until unlockNetwork
        // calls startInit again.
        if (adapter.network in lockedNetworks) {
            waitingForUnlock.add(adapter)
            return
        }
        CASHandler.post {
            try {
                // An exception from initMain is reported as a failed initialization carrying its
                // text.
                adapter.initMain()
            } catch (e: Throwable) {
                adapter.onInitialized(false, e.toString())
            }
        }
    }

    fun lockNetwork(network: String) = CASHandler.main { lockedNetworks.add(network) }

    fun unlockNetwork(network: String) = CASHandler.main {
        lockedNetworks.remove(network)
        val unlocked = waitingForUnlock.filter { it.network == network }
        waitingForUnlock.removeAll(unlocked)
        unlocked.forEach(::startInit)
    }

    fun onAdapterInitialized(adapter: MediationAdapter, success: Boolean, error: String) = CASHandler.main {
        // Only the first report of an adapter counts; later ones are dropped.
        if (!answered.add(adapter)) return@main
        if (success) {
            adapter.log("Initialized")
            createAgents(adapter)
        } else {
            adapter.warning("Initialization failed: $error")
            errors.add("${adapter.network}: $error")
        }
        // When every started adapter has answered and the early pass held some back, the rest
        // start now. For example, with 1 early adapter of 4, once it answers answered and started
        // are both 1, less than 4, so the other 3 start.
        if (answered.size == started.size && started.size < adapters.size) {
            adapters.filter { it !in started }.forEach(::startInit)
        }
        checkInitialized()
    }

    private fun checkInitialized() {
        if (answered.size < adapters.size) return
        // Succeeds when at least one adapter initialized: 3 answered with 2 errors is success,
        // while 3 with 3 errors fails with the errors joined by semicolons.
        val success = answered.size > errors.size
        listener?.onInitialization(success,
            if (success) "" else errors.joinToString("; ").ifEmpty { "No networks" })
    }

    private fun createAgents(adapter: MediationAdapter) {
        val info = infos.getValue(adapter)
        // The adapter's position sets its rank: bidding agents get order and regular agents
        // adapters.size + order. With 4 adapters the third network ranks 2 for bidding and 6
        // otherwise, placing all bidding agents first; adapters is complete here because start
        // filled it in one main-thread task.
        val order = adapters.indexOf(adapter)
        for (type in AdType.values()) {
            if (!isEnabled(type)) continue
            val waterfall = waterfalls.getValue(type)
            biddingResults[type]?.optJSONObject(adapter.network)?.let { entry ->
                val agent = BiddingAgent()
                agent.init(this, info, type)
                agent.bridge = if (type == AdType.Interstitial) adapter.initInterstitialBidding(agent, entry)
                    else adapter.initRewardedBidding(agent, entry)
                // With a null bridge, no bidding agent is kept for this type.
                if (agent.bridge != null) waterfall.add(order, agent)
            }
            try {
                val agent = when (type) {
                    AdType.Banner -> adapter.initBanner(info)
                    AdType.Interstitial -> adapter.initInterstitial(info)
                    AdType.Rewarded -> adapter.initRewarded(info)
                }
                agent.init(this, info, type)
                waterfall.add(adapters.size + order, agent)
            } catch (e: Throwable) {
                adapter.log("$type placement skipped: $e")
            }
        }
    }

    /**
     * first throws NoSuchElementException when no waterfall holds the agent.
     */
    private fun waterfallOf(agent: MediationAgent) = waterfalls.values.first { agent in it.agents }

    /**
     * Drops the loaded state of an ad loaded over an hour ago.
     */
    private fun checkExpired(agent: MediationAgent) {
        if (agent.isAdCached && SystemClock.elapsedRealtime() - agent.loadedTime > EXPIRATION_MILLIS) {
            agent.log("Expired")
            agent.onExpiring()
        }
    }

    override fun loadAd(type: AdType) = CASHandler.main { waterfalls.getValue(type).load() }

    private fun isReady(agent: MediationAgent): Boolean {
        checkExpired(agent)
        return agent.isAdReady
    }

    /**
     * Runs on the caller's thread and expires stale ads while checking.
     */
    override fun isAdReady(type: AdType) = waterfalls.getValue(type).agents.any(::isReady)

    override fun showAd(activity: Activity, type: AdType, callback: AdCallback?) = CASHandler.main {
        ManagerHolder.contextHolder.setActivity(activity)
        val waterfall = waterfalls.getValue(type)
        // Ready agents are taken in waterfall order, so a ready bidding agent wins over any
        // regular one.
        val agent = waterfall.agents.firstOrNull(::isReady)
        if (agent == null) {
            callback?.onShowFailed("No Fill")
            return@main
        }
        // Set before showing so the agent's shown, click, complete, close and failure events reach
        // this callback. It stays until a later show of this type finds a ready agent.
        waterfall.callback = callback
        if (agent is MediationBannerAgent) {
            // Banners go into the activity's content view.
            bannerContainer = activity.findViewById(android.R.id.content)
            showBanner(agent)
        } else {
            try {
                agent.showAd()
            } catch (e: Throwable) {
                agent.showFailed(e.toString(), 0L)
            }
        }
    }

    private fun showBanner(agent: MediationBannerAgent) {
        // Hides the previous banner unless the same agent is being shown again.
        shownBanner?.let { if (it !== agent) it.hideAd() }
        shownBanner = agent
        agent.setContainer(bannerContainer)
        try {
            agent.showAd()
        } catch (e: Throwable) {
            agent.showFailed(e.toString(), 0L)
            // A failed show schedules no refresh.
            return
        }
        scheduleRefresh()
    }

    /**
     * Every bannerRefreshInterval seconds the shown banner, while refreshable, is loaded again.
     */
    private fun scheduleRefresh() {
        // Taking a new generation cancels every earlier pending refresh, since those compare
        // against a value that has moved on.
        val generation = ++refreshGeneration
        // With an interval of 30 seconds this fires after 30000 ms; the agent's onRefreshed
        // seconds then pass before the banner waterfall loads.
        CASHandler.main(CAS.settings.bannerRefreshInterval * 1000L) {
            val agent = shownBanner
            if (generation != refreshGeneration || agent == null || !agent.isRefreshable) return@main
            CASHandler.main((agent.onRefreshed() * 1000).toLong()) {
                if (generation == refreshGeneration && shownBanner != null) {
                    // Marks the load as a refresh, so onAgentLoaded swaps in the new banner, or
                    // requestFrom reschedules if nothing can be requested.
                    refreshing = true
                    waterfalls.getValue(AdType.Banner).load()
                }
            }
        }
    }

    override fun hideBanner() = CASHandler.main {
        shownBanner?.hideAd()
        shownBanner = null
        refreshing = false
        // Invalidates any pending refresh.
        refreshGeneration++
    }

    fun onAgentLoaded(agent: MediationAgent) = CASHandler.main {
        agent.log("Loaded")
        val waterfall = waterfallOf(agent)
        // Frees the waterfall for the next load only when this agent was the one it was waiting
        // on.
        if (waterfall.loading === agent) waterfall.loading = null
        // During a refresh the newly loaded banner replaces the shown one, and showBanner
        // schedules the next refresh unless its show throws.
        if (refreshing && agent is MediationBannerAgent && shownBanner != null) {
            refreshing = false
            showBanner(agent)
        }
    }

    fun onAgentFailed(agent: MediationAgent, message: String?, delayMillis: Long) = CASHandler.main {
        agent.warning("Load failed: $message")
        if (delayMillis > 0) skipUntil[agent] = SystemClock.elapsedRealtime() + delayMillis
        val waterfall = waterfallOf(agent)
        // Only the agent being waited on moves the walk on; e.g. a failure at index 1 requests
        // from index 2.
        if (waterfall.loading === agent) waterfall.requestFrom(waterfall.agents.indexOf(agent) + 1)
    }

    fun onAgentShown(agent: MediationAgent) = CASHandler.main { waterfallOf(agent).callback?.onShown() }

    fun onAgentClicked(agent: MediationAgent) = CASHandler.main { waterfallOf(agent).callback?.onClicked() }

    fun onAgentCompleted(agent: MediationAgent) = CASHandler.main { waterfallOf(agent).callback?.onComplete() }

    fun onAgentClosed(agent: MediationAgent) = CASHandler.main { waterfallOf(agent).callback?.onClosed() }

    fun onAgentShowFailed(agent: MediationAgent, message: String, delayMillis: Long) = CASHandler.main {
        agent.warning("Show failed: $message")
        if (delayMillis > 0) skipUntil[agent] = SystemClock.elapsedRealtime() + delayMillis
        // The failure goes to the caller's callback, and the waterfall is not walked again.
        waterfallOf(agent).callback?.onShowFailed(message)
    }

    /**
     * The agents of one ad type in their order: bidding agents first, then each network's.
     */
    private inner class Waterfall(val type: AdType) {
        private val ranked = ArrayList<Pair<Int, MediationAgent>>()
        /**
         * Builds a fresh list in rank order on every read.
         */
        val agents get() = ranked.map { it.second }
        var loading: MediationAgent? = null
        var callback: AdCallback? = null

        fun add(rank: Int, agent: MediationAgent) {
            ranked.add(rank to agent)
            // sortBy is stable, so equal ranks keep the order they were added in.
            ranked.sortBy { it.first }
        }

        fun load() {
            // A load while another request is pending does nothing.
            if (loading == null) requestFrom(0)
        }

        /**
         * Requests the agents from the index on, skipping those in their retry delay, until one
         * is requested or one already holds an ad.
         */
        fun requestFrom(index: Int) {
            loading = null
            val now = SystemClock.elapsedRealtime()
            for (agent in agents.drop(index)) {
                checkExpired(agent)
                // A cached interstitial or rewarded ad ends the walk with nothing requested;
                // banners pass this check, so a banner walk requests even when one is cached.
                if (type != AdType.Banner && agent.isAdCached) return
                if ((skipUntil[agent] ?: 0L) > now) continue
                loading = agent
                agent.log("Request")
                if (agent is MediationBannerAgent) agent.setSize(bannerSize)
                try {
                    agent.requestAd()
                } catch (e: Throwable) {
                    // The failure comes back through onAgentFailed, which continues from the next
                    // agent.
                    agent.onAdFailedToLoad(e.toString())
                }
                return
            }
            // Reached when every remaining agent is in its skip delay; a refresh in flight ends
            // and is scheduled again.
            if (refreshing) {
                refreshing = false
                scheduleRefresh()
            }
        }
    }

    /**
     * A bidding placement: hands its work to the network's bridge.
     */
    private class BiddingAgent : MediationAgent() {
        var bridge: MediationBridge? = null

        override fun requestAd() {
            // Requests with no ad markup; with no bridge nothing happens.
            bridge?.requestAd(null)
        }

        override fun showAd() {
            bridge!!.showAd()
        }

        override fun disposeAd() {
            super.disposeAd()
            bridge?.disposeAd()
        }
    }

    companion object {
        /**
         * One hour in milliseconds.
         */
        private const val EXPIRATION_MILLIS = 3_600_000L

        /**
         * Every network, in the order of the waterfall.
         */
        val ADAPTERS = listOf(AdColonyAdapter::class.java, AdMobMediation::class.java,
            AppLovinAdapter::class.java, ChartboostAdapter::class.java, InMobiAdapter::class.java,
            IronSourceAdapter::class.java, StartAppAdapter::class.java, SuperAwesomeAdapter::class.java)
    }
}
