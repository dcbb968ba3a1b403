/*
 * Shows four switches and two status texts that mirror and change settings held by
 * VolumePowerManager, and shows an interstitial ad after the battery option is confirmed. onCreate
 * sets up the view model's section and increments a stored launch counter. onCreateView loads the
 * ad, restores each switch from the manager before attaching listeners, makes sure a notification
 * channel exists on API 26+, and, after more than a day since the last check, asks the user to
 * enable notifications if they are off. onCheckedChanged then routes each user toggle to the
 * matching manager setter.
 */
package app.ads.interstitial

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.log.Logger
import app.power.PowerStorage
import app.viewmodel.GreetingViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.ralvodex.volumepower.R
import app.ads.NoopAdEventListener
import unnamed.DismissClickListener
import power.control.VolumePowerManager

class MainFragment : Fragment(),View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    private  var bootSwitch:Switch?= null
    private var openSwitch:Switch?=null
    private  var screenOffSwitch:Switch?=null
    private var batterySwitch:Switch?=null
    private  var currentStatusText:TextView?=null
    private var batteryStatusText:TextView?=null
    /**
     * Assigned only inside the try block of onCreateView, so it stays uninitialized if that block
     * throws; reading it then throws, which showInterstitialAd catches and logs.
     */
    private lateinit var interstitialAd: InterstitialAd
    companion object {
        private const val TAG = "MainFragment"
        private const val ARG_SECTION_NUMBER = "section_number"
        /**
         * The section number goes into the arguments Bundle so onCreate can read it back, and a
         * fragment recreated by the system keeps it.
         */
        fun newInstance(sectionNumber: Int): MainFragment {
            return MainFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_SECTION_NUMBER, sectionNumber)
                }
            }
        }
        fun showAdFrom(fragment: MainFragment){
            fragment.showInterstitialAd()

        }


    }
    private lateinit var pageViewModel: GreetingViewModel
    //实现switch开关状态改变的监听
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // A null buttonView or an unknown id matches no branch, so the toggle is ignored.
        when (buttonView?.id) {
            R.id.switch_open -> {
                if (isChecked) {
                    VolumePowerManager.instance.powerOn(context!!)
                    currentStatusText?.setText(R.string.pref_enable_sum)
                    Toast.makeText(context, R.string.volume_power_is_running, Toast.LENGTH_LONG).show()
                } else {
                    VolumePowerManager.instance.powerOff(context!!)
                    currentStatusText?.setText(R.string.pref_disable_sum)
                }
            }
            R.id.switch_boot -> {
                VolumePowerManager.instance.setStartUpEnabled(isChecked)
            }
            R.id.switch_screenOff -> {
                VolumePowerManager.instance.setLockScreenEnabled(isChecked)
            }
            R.id.switch_battery -> {
                if(isChecked){

                    // Turning battery optimization on needs confirmation first, and the dialog
                    // cannot be cancelled, so one of its two buttons must be chosen. Cancel
                    // unchecks the switch, which calls this method again with isChecked false and
                    // runs the else branch, so the manager is set to false and the disabled text
                    // is shown.
                    AlertDialog.Builder(context!!)
                        .setTitle(R.string.dialog_notif_battery_title)
                        .setMessage(R.string.dialog_notif_battery_mesg)
                        .setIcon(R.mipmap.icon)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok
                            , DialogInterface.OnClickListener { di: DialogInterface, i: Int ->
                                VolumePowerManager.instance.setBatteryOptimization(isChecked)
                                batteryStatusText?.setText(R.string.pref_bittery_anable)
                                showInterstitialAd()
                            })
                        .setNegativeButton(R.string.cancle,
                            DialogInterface.OnClickListener { dialog, which ->
                                batterySwitch?.isChecked = false
                            })
                        .create()
                        .show()
                }else {
                    // Reached by the user turning the switch off directly, or by the Cancel button
                    // of the dialog above unchecking it.
                    VolumePowerManager.instance.setBatteryOptimization(isChecked)
                    batteryStatusText?.setText(R.string.pref_bittery_disable)

                }
            }
        }


    }
    override fun onDestroyView() {
        super.onDestroyView()
    }


    fun showInterstitialAd(){
        try {
            // If the ad has not finished loading, nothing is shown and the call returns quietly.
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            }
        }catch (e:Exception){
            Logger.instance.logException(TAG,e)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageViewModel = ViewModelProviders.of(this).get(GreetingViewModel::class.java).apply {
            // With no arguments, such as a fragment not built by newInstance, section 1 is used.
            setSection(arguments?.getInt(ARG_SECTION_NUMBER) ?: 1)
        }
        // Launch counter kept in PowerStorage under "lanCount", starting from 0; each onCreate
        // adds one, so a stored 3 becomes 4. Fragment recreation, such as on rotation, also
        // counts.
        var cuont = PowerStorage.holder.getInstance().get("lanCount",0);
        cuont++;
        PowerStorage.holder.getInstance().put("lanCount",cuont)
    }

    //一个单例模式
    object StringObserver : Observer<String?> {
        override fun onChanged(t: String?) {
        }
    }
    //实现onClick回调接口
    override fun onClick(v: View?) {
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_main, container, false)
        pageViewModel.getGreeting().observe(this, StringObserver)

        try {
            // An exception while initializing or loading the ad is only logged; the rest of the
            // view setup still runs, leaving interstitialAd unassigned.
            MobileAds.initialize(context, NoopAdEventListener.INSTANCE)
            interstitialAd = InterstitialAd(context).apply {

                // 指定接收广告请求的广告单元ID。
                adUnitId = getString(R.string.splash_ad_unit_id)

                // 加载插页式广告。
                loadAd(AdRequest.Builder().build())
                adListener = InterstitialAdListener(this@MainFragment)
            }
        }catch (e:Exception){
            Logger.instance.logException(TAG,e);
        }
        bootSwitch =rootView.findViewById(R.id.switch_boot)
        openSwitch =rootView.findViewById(R.id.switch_open)
        screenOffSwitch = rootView.findViewById(R.id.switch_screenOff)
        currentStatusText = rootView.findViewById<TextView>(R.id.tv_current_enable)

        batterySwitch = rootView.findViewById(R.id.switch_battery)
        batteryStatusText = rootView.findViewById<TextView>(R.id.tv_battery_enable)

        if (VolumePowerManager.instance.isStartUpEnabled()) {
            bootSwitch?.isChecked = true
        }
        if (VolumePowerManager.instance.isPowerOnEnabled()) {
            openSwitch?.isChecked = true
            currentStatusText?.setText(R.string.pref_enable_sum)
        }
        if (VolumePowerManager.instance.isLockScreenEnabled()) {
            screenOffSwitch?.isChecked = true
        }
        // These three listeners are attached after the saved state is applied, so restoring the
        // open switch neither calls powerOn nor shows the toast again.
        bootSwitch?.setOnCheckedChangeListener(this)
        openSwitch?.setOnCheckedChangeListener(this)
        screenOffSwitch?.setOnCheckedChangeListener(this)
        // The battery switch follows the same order as the three above: its saved state is applied
        // before the listener is attached, so restoring it neither opens the confirmation dialog
        // nor shows an ad.
        if(VolumePowerManager.instance.isBatteryOptimizationEnabled()){
            batterySwitch?.isChecked = true
            batteryStatusText?.setText(R.string.pref_bittery_anable)
        }
        batterySwitch?.setOnCheckedChangeListener(this)
        // 在(API>=26)，Android 的 Notification 必须设置 channel 的 ID 才能正常使用。
        // 系统要求：NotificationChannel id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val context = activity
            val notificationManager =
                context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Scans the existing channels for channel_id and creates the channel only when none
            // matches, so it is registered once per install.
            val list = notificationManager.notificationChannels
            var flag = false;
            var channel_id = "volimePowerFrg"
            for(value in list){
                if(value.id == channel_id){
                    flag = true;
                }
            }
            if(!flag) {
                val channel = NotificationChannel(
                    channel_id,
                    "volume power",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.description = "volume power"
                notificationManager.createNotificationChannel(channel)
            }
        }

        val activity = activity

        // Defaults to 0, so on the first launch the elapsed time is always over the limit.
        val checkTime = PowerStorage.holder.getInstance().get("checkTime",0L);
        var s = "checkTime = " + checkTime;
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. For example, with a check stored at time
        // T, opening at T+23h skips the check, while opening at T+25h stores the new time and
        // tests notifications again.
        if (System.currentTimeMillis() - checkTime > 24 * 60 * 60 * 1000) {
            // The timestamp is saved before the test, so a day must pass before the next prompt
            // whether or not notifications were found enabled.
            PowerStorage.holder.getInstance().put("checkTime",System.currentTimeMillis())
            // Starts as true so that without an activity no dialog is built.
            var isEnabled = true
            if (activity != null) {
                var compat: NotificationManagerCompat = NotificationManagerCompat.from(activity)
                isEnabled = compat.areNotificationsEnabled();
            }
            // The dialog cannot be dismissed by back or outside touch; the positive button goes to
            // PermissionClickListener with the activity, and the negative one uses
            // DismissClickListener.dismissSecondary.
            if (!isEnabled && null != activity) {
                AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_notif_permiss_title)
                    .setMessage(R.string.dialog_notif_permiss_mesg).setIcon(R.mipmap.icon)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, PermissionClickListener(activity))
                    .setNegativeButton(R.string.cancle, DismissClickListener.dismissSecondary)
                    .create().show()
            }
        }
        return rootView
    }

}
