package com.nordanix.plugins.gluanalytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.SystemClock;
import android.view.Choreographer;

import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Performance tracking for in-game activities.
 * 게임내 활동에 대한 성능 추적.
 */
public class GluPerformance implements IPerformance {

	/**
	 * Stores the information needed for performance sampling.
	 * 성능 샘플링에 필요한 정보를 저장합니다.
	 */
	private class PerfSample {
		String placement;
		int    type;
		Map<String, ?> userData;

		double startMemory;
		double endMemory;
		double maxMemory;
		double totalMemory;

		double minFPS;
		double maxFPS;
		double totalFPS;
		double lastFPS;

		long   sampleCount;
		double startTimeStamp;

		// Pause flags -- whether the sample is currently paused or not
		// 일시 중지 플래그 - 샘플이 현재 일시 중지되었는지 여부
		boolean isSuspended;  // the app was paused while the sample was running
		
		boolean isPaused;     // temporarily suspended     // 일시적으로 일시 중단
		double  startPausedTimeStamp;	// time at which the sample in entered the paused state		// 샘플이 일시 정지 상태인 시간입니다.
		double  pausedTimeTotal;		// total time spent in the paused state

		double  preInitTime;	// time that is measured outside the SDK (ms)		// SDK 외부에서 측정되는 시간 (ms)
	}

    private final Object lock = new Object();
	private final YLogger mLog = YLogger.create(this.getClass());

	final String LOG_NAME_PERFORMANCE   = "PERFORMANCE";
	final String LOG_EVENT_SOURCE_SDK   = "SDK_STANDARD";
	final String APP_PERFORMANCE        = "APP_PERFORMANCE";	// Default perf placement.		// 기본 perf 배치.

	private double mSampleInterval;
	private double mTargetFrameRate;

	private HashMap<String, PerfSample> mPerfSamples;

	private boolean mDevBuild;
	private boolean mIsFirstLaunch;
	private boolean mHasVersionChanged;
	private ActivityManager mActivityManager;	// for memory metrics		// 메모리 메트릭스

	// Frame rate tracker
	// 프레임 속도 측정기
	private int  mFrameCount;		// frames since last sample		// 마지막 샘플 이후의 프레임.
	private long mLastFrameTime;	// time stamp of last sample		// 마지막 샘플의 타임 스탬프

	private double mLatestFPS;		// the latest computed FPS			// 가장 최신 계산 된 FPS

	private FrameTask mFrameTask;	// Listener to catch events from the device.		// 장치에서 이벤트를 잡기 위해 청취자.

	class FrameTask implements Choreographer.FrameCallback {

		private Choreographer choreographer;

		public FrameTask() {
			try {
				choreographer = Choreographer.getInstance();
				start();
			}
			catch (Exception e) {
				mLog.e("PerfSample", "m", "GluPerformance is created in a thread without looper!");

				Common.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						choreographer = Choreographer.getInstance();
						start();
					}
				});
			}
		}

		public void start() {
			if (choreographer != null) {
				choreographer.removeFrameCallback(this);
				choreographer.postFrameCallback(this);
			}
		}

		public void end() {
			if (choreographer != null) {
				choreographer.removeFrameCallback(this);
			}
		}

		@Override
		public void doFrame(long frameTimeNanos) {
			// A zero timestamp marks the first frame after start or resume. It only sets the
			// baseline, so the pause gap is not counted in the first interval.
			if (mLastFrameTime == 0) {
				mLastFrameTime = frameTimeNanos;
			}
			else {
				mFrameCount++;

				double dt = (frameTimeNanos - mLastFrameTime)*1e-9;
				// The rate is recomputed only once at least mSampleInterval seconds have passed.
				// Example: 30 frames over 0.5 s gives 60 FPS.
				if(!(dt < mSampleInterval)) {
					mLastFrameTime = frameTimeNanos;
					mLatestFPS = mFrameCount / dt;
					mFrameCount = 0;
				}
			}
			// Choreographer callbacks fire once, so the callback has to be posted again each frame
			// to keep counting.
			choreographer.postFrameCallback(this);
		}
	};

	class SampleTask implements Runnable {

		@Override
		public void run() {
			boolean isRunning = true;

			synchronized (lock) {
				if(mPerfSamples.size() == 0 || !mRunning) {
					isRunning = false;
				}
			}

			// Memory is read outside the lock because getProcessMemoryInfo is a system call. Only
			// the shared sample updates happen under the lock.
			if(isRunning) {
				// Get measurements for this frame
				// 이 프레임에 대한 측정 값 가져 오기
				double usedMem = getUsedMemory();
				// FPS is capped at the target rate, so short bursts above it do not raise averages
				// or maxima.
				double currentFPS = Math.min(mLatestFPS, mTargetFrameRate);

				synchronized (lock) {
					// Update all active samples
					// 모든 활성 샘플 업데이트
					for (PerfSample ps : mPerfSamples.values()) {
						// If the sample is suspended, skip it
						// 샘플을 일시 중지하면 건너 뜁니다.
						if (ps.isPaused) {
							continue;
						}
						ps.sampleCount++;

						// Update the memory metrics
						// 메모리 메트릭스 업데이트
						if ((ps.type & IAnalytics.PerfTypeMemory) != 0) {
							ps.totalMemory += usedMem;
							if (ps.maxMemory < usedMem) {
								ps.maxMemory = usedMem;
							}
						}

						// Update the FPS metrics
						// FPS 메트릭 업데이트
						if ((ps.type & IAnalytics.PerfTypeFPS) != 0) {
							ps.totalFPS += currentFPS;
							ps.lastFPS = currentFPS;
							if (ps.minFPS > currentFPS) {
								ps.minFPS = currentFPS;
							}
							if (ps.maxFPS < currentFPS) {
								ps.maxFPS = currentFPS;
							}
						}
					}
				}
			}
		}
	};

	private ScheduledThreadPoolExecutor mExecutor;

	private boolean mRunning;
	PerfSample mPreInitSample;
	private static long preSDKLoadStartTimeStamp;

	public GluPerformance(Context context, double sampleInterval, double targetFrameRate, boolean pDevBuild, double sdkPreInitTime, boolean pIsFirstLaunch, boolean pHasVersionChanged) {
		super();

		// Initialize local values
		// 로컬 값 초기화
		mSampleInterval = sampleInterval;
		mTargetFrameRate = targetFrameRate;

		mPerfSamples = new HashMap<String, PerfSample>();

		mDevBuild = pDevBuild;
		mIsFirstLaunch = pIsFirstLaunch;
		mHasVersionChanged = pHasVersionChanged;

		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Initialize performance sampling
		// 성능 샘플링 초기화
		mFrameCount = 0;
		mLastFrameTime = 0;
		// This starts at the target rate so that samples taken before the first measured interval
		// report the target FPS.
		mLatestFPS = targetFrameRate;

		mFrameTask = new FrameTask();

		mExecutor = new ScheduledThreadPoolExecutor(1);

		// START THREAD
		// 스레드 시작
		mExecutor.scheduleAtFixedRate(
				new SampleTask(),				// Task to update measurements.	// 측정 업데이트 작업
				0,								// Execution delay in ms.	// 실행 시간 (ms).
				(long) (sampleInterval*1000), 	// The amount of time to wait between executions of the task in ms		// 작업을 ms 단위로 실행하는 데 기다리는시간
				TimeUnit.MILLISECONDS);			// The time units to accept		// 받아 들일 시간 단위

		mRunning = true;

		// Start tracking the overall app performance
		// 전체 앱 성능 추적 시작
		mPreInitSample = null;
		// The pre-boot sample has to be built before APP_PERFORMANCE starts. It is only sent later
		// by internal_LogLaunchOverhead.
		logPreBootSample(sdkPreInitTime);
		perfSampleStart(APP_PERFORMANCE, IAnalytics.PerfTypeAll, null);
	}

	/**
	 * Compute the amount of memory used by the app, in MB.
	 * @return the used memory, in MB.
	 */
	private double getUsedMemory() {
        int[] pids = { android.os.Process.myPid() };
        Debug.MemoryInfo[] memInfo = mActivityManager.getProcessMemoryInfo(pids);
        // getTotalPss is in KB, so dividing by 1024 gives MB. Example: 204800 KB becomes 200.0 MB.
        return memInfo[0].getTotalPss() / 1024.0f;
    }

	public void destroy() {
		if(mRunning) {
			perfSampleEnd(APP_PERFORMANCE, null);
			mRunning = false;
		}
	}

	/**
	 * Handle activity resume. Should be called whenever app is resumed (like from the minimized
	 * 활동 재개를 처리합니다. 최소화 된 것처럼 앱이 다시 시작될 때 호출해야합니다.
	 * state).
	 */
	public void onResume() {
		// Reset and resume tracking the FPS
		// FPS를 재설정하고 추적 재개
		mFrameCount = 0;
		mLastFrameTime = 0;
		mFrameTask.start();

		
		// Resume performance sampling
		if(!mRunning) {
			mRunning = true;
			perfSampleStart(APP_PERFORMANCE, IAnalytics.PerfTypeAll, null);
		}
		// Unpause previous samples related to automatic pausing
		// 자동 일시 정지와 관련된 이전 샘플 재생 취소
		for (String key : mPerfSamples.keySet()) {
			PerfSample sample = mPerfSamples.get(key);
			if (sample.userData != null && sample.userData.containsKey("autoPause")) {
				perfSampleAction(key, 1);
			}			
		}
	}

	/**
	 * Handle activity pause. Should be called any time the activity is paused (while in
	 * 활동중지를 처리합니다.
	 * background state).
	 */
	public void onPause() {
		// Do nothing if not currently running
		if(mRunning) {
			// Application performance sampling -- pause it so that we don't fill the buffers while
			// 응용 프로그램 성능 샘플링 - 버퍼를 채우지 않도록하기 위해 일시 중지합니다.
			// the app is paused, which can totally skew the results
			// 앱이 일시 중지되었습니다. 이는 결과를 완전히 왜곡시킬 수 있습니다.
			perfSampleEnd(APP_PERFORMANCE, null);
			mRunning = false;
		}


		// Stop listening to the device snapshot.
		// 장치 스냅 샷 듣는 것을 중지하십시오.
		mFrameTask.end();


		// Mark all samples as suspended; samples flagged with "autoPause" are paused as well.
		synchronized (lock) {
			// isSuspended is never cleared on resume, so any sample that lives through a pause
			// reports is_suspended when it is flushed.
			for (Map.Entry<String, PerfSample> entry : mPerfSamples.entrySet()) {
				PerfSample sample = entry.getValue();

				// Suspend the sample
				// 샘플 중단
				sample.isSuspended = true;

				if (sample.userData != null && sample.userData.containsKey("autoPause")) {
					// perfSampleAction is called with the lock already held. This works because
					// Java monitors are reentrant.
					perfSampleAction(entry.getKey(), 0);
				}
			}
		}
	}

	/**
	 * Set the private variable for GluAnalytics.
	 * GluAnalytics 대한 private 변수를 설정합니다.
	 * @param analytics Analytics object. 데이터 분석 객체
	 */
	public void internal_SetAnalytics(IAnalytics analytics) {
		mAnalytics = analytics;
	}
	private IAnalytics mAnalytics;
	/**
	 * Log the time between when the SDK manager was first instantialized (which should be as
	 * SDK 관리자가 처음 구현 된 시간을 로그 (가능한 한 빨리 초기화되어야 함) 사이의 시간입니다.
	 * early as possible during app load) and when the SDK finished initializing.
	 * 앱로드 중) 및 SDK 초기화 완료 시기.
	 */
	public void internal_LogLaunchOverhead() {
		if(mPreInitSample != null) {
			// Log the "event"
			// 이벤트 기록
			flush(mPreInitSample);
			mPreInitSample = null;
		}
	}

	/**
	 * Start tracking performance for a specific event.
	 * 특정 이벤트에 대한 성능 추적을 시작합니다.
	 *
	 * @param placement
	 *            the placement of the event (should be unique; a placement that is already
	 *            being tracked is ignored).
	 * @param placementType
	 *            bit flags specifying the type of tracking to use: 1 time, 2 memory, 4 FPS.
	 *            사용할 추적 유형을 지정하는 플래그.
	 * @param userData
	 *            any additional, custom data.  추가적인 커스텀 데이터.
	 */
	public void perfSampleStart(String placement, int placementType, Map<String, ?> userData) {
		boolean placementExist = false;
		synchronized (lock) {
			// A duplicate placement is rejected instead of replacing the running sample, so its
			// accumulated metrics are kept.
			placementExist = mPerfSamples.containsKey(placement);
		}
		if (placementExist) {
			mLog.e("PerfSampleStart", "m", "placement has already exist, ignored.", "placement", placement);
			return;
		}

		PerfSample sample = new PerfSample();

		sample.placement = placement;
		sample.type = placementType;
		sample.userData = userData;

		// Initialize the memory values
		// 메모리 값 초기화
		sample.maxMemory = 0;
		sample.totalMemory = 0;
		// Start and end memory are only measured on dev builds. Otherwise they stay 0 and are left
		// out of the flushed event.
		if(mDevBuild) {
			sample.startMemory = getUsedMemory();
		}
		else {
			sample.startMemory = 0;
		}
		sample.endMemory = 0;

		// Initialize FPS values
		// FPS 값 초기화
		sample.minFPS = mTargetFrameRate;
		sample.maxFPS = 0;
		sample.totalFPS = 0;
		sample.lastFPS = 0;

		// Initialize times and counts
		// 시간과 횟수 초기화
		sample.sampleCount = 0;
		// Times use uptimeMillis, which does not advance while the device sleeps.
		sample.startTimeStamp = SystemClock.uptimeMillis();

		// Initialize pause status
		// 일시 중지 상태 초기화
		sample.isSuspended = false;
		sample.isPaused = false;
		sample.startPausedTimeStamp = 0;
		sample.pausedTimeTotal = 0;

		sample.preInitTime = 0;

		synchronized (lock) {
			mPerfSamples.put(placement, sample);
		}
	}


	/**
	 * End the performance sampling for a specific placement. 성능 샘플링을 종료.
	 * 
	 * @param placement
	 *            the placement identifying the event.
	 * @param userData
	 *            any additional, custom data.
	 */
	public void perfSampleEnd(String placement, Map<String, ?> userData) {
		PerfSample sample;

		synchronized (lock) {
			// Ignore invalid placements
			// 무효한 위치선정 무시
			if (!mPerfSamples.containsKey(placement)) {
				mLog.e("PerfSampleEnd", "m", "placement is not exist, ignored.", "placement", placement);
				return;
			}

			sample = mPerfSamples.get(placement);
			// The sample is removed under the lock before flushing, so the sampler thread no
			// longer updates it while its event is built.
			mPerfSamples.remove(placement);
		}

		// Update with the custom data if passed in
		// 전달 된 경우 사용자 정의 데이터로 업데이트합니다.
		if (userData != null && userData.size() != 0) {
			sample.userData = userData;
		}

		// Grab the final memory value
		// 마지막 메모리 값 확보
		if(mDevBuild) {
			sample.endMemory = getUsedMemory();
		}
		else {
			sample.endMemory = 0;
		}

		// Post the stats associated with this event
		// 이 이벤트와 관련된 통계를 게시합니다.
		flush(sample);
	}

	/**
	 * Get current performance statistics.
	 * 현재 성능 통계 가져 오기
	 * @return a PerfMeasure object with the current values of performance metrics.
	 * 성능 메트릭의 현재 값으로 PerfMeasure 개체를 반환합니다.
	 */
	public PerfMeasure perfGetValues() {
		// Generate return object
		// 리턴 객체 생성
		PerfMeasure measure = new PerfMeasure();

		boolean placementExist = mPerfSamples.containsKey(APP_PERFORMANCE);
		PerfSample sample = mPerfSamples.get(APP_PERFORMANCE);

		// Non-averaged FPS
		// 평균화 안된 FPS
		if (!placementExist || (sample.type & IAnalytics.PerfTypeFPS) == 0 || sample.isPaused) {
			measure.averageFPS = -1;
			measure.lastFPS = -1;
			measure.minFPS = -1;
			measure.maxFPS = -1;
		}
		else {
			// sampleCount can be 0 right after a start, and then this divides by zero.
			measure.averageFPS = sample.totalFPS / sample.sampleCount;
			measure.lastFPS = sample.lastFPS;
			measure.minFPS = sample.minFPS;
			measure.maxFPS = sample.maxFPS;
		}

		// Non-averaged memory usage
		// 평균화 되지 않은 메모리 사용량
		if (!placementExist || (sample.type & IAnalytics.PerfTypeMemory) == 0 || sample.isPaused) {
			measure.startMem = -1;
			measure.currentMem = -1;
			measure.maxMem = -1;
		}
		else {
			measure.startMem = sample.startMemory;
			measure.maxMem = sample.maxMemory;
			measure.currentMem = getUsedMemory();
		}

		// Non-averaged time usage
		// 평균화 되지 않은 시간 사용법
		if (!placementExist || (sample.type & 2) == 0 || sample.isPaused) {
			measure.time = -1;
		}
		else {
			// Elapsed time excludes time paused. Example: 10000 ms since start minus 3000 ms
			// paused gives 7000.
			measure.time = SystemClock.uptimeMillis() - sample.startTimeStamp - sample.pausedTimeTotal;
		}

		return measure;
	}

	/**
	 * Pause, unpause, or remove performance tracking for the specified placement.
	 * @param placement
	 *            the placement of the event to affect.
	 *            이벤트의 배치가 영향을줍니다.
	 * @param perfAction
	 *            the action to take on this sample: 0 pause, 1 unpause, 2 remove.
	 * @return whether 성공 여부.
	 * 	           the perfAction was successfully applied.
	 */
	public boolean perfSampleAction(String placement, int perfAction) {
		// Do nothing if the sample does not exist
		// 샘플이 없으면 아무 것도하지 않습니다.
		if (!mPerfSamples.containsKey(placement)) {
			return false;
		}

		PerfSample sample = mPerfSamples.get(placement);

		switch (perfAction) {
		case 0:
			// Do nothing if already paused
			// 이미 일시 중지 된 경우 아무 작업도 수행하지 않습니다.
			if (sample.isPaused) {
				return false;
			}

			sample.isPaused = true;
			sample.startPausedTimeStamp = SystemClock.uptimeMillis();
			break;

		case 1:
			// Do nothing if not paused
			// 일시 중지하지 않으면 아무 것도하지 않습니다.
			if (!sample.isPaused) {
				return false;
			}

			sample.isPaused = false;
			// Each pause interval is added to the total when the sample is unpaused. An interval
			// still in progress is not counted.
			sample.pausedTimeTotal += SystemClock.uptimeMillis() - sample.startPausedTimeStamp;
			break;

		case IAnalytics.PerfActionDrop:
			// Delete the sample outright
			// 샘플을 완전히 삭제하십시오.
			synchronized (lock) {
				mPerfSamples.remove(placement);
			}
			break;
		}
		return true;
	}

    /**
     * This records the launch start before the SDK exists. logPreBootSample uses it when no
     * pre-init time is supplied.
     */
    public static void perfSampleLogLaunchOverhead() {
		preSDKLoadStartTimeStamp = SystemClock.uptimeMillis();
    }

	public void logPreBootSample(double sdkPreInitTime) {
        // No launch-overhead sample is made when neither a recorded start time nor a positive
        // pre-init time exists.
        if (0 == preSDKLoadStartTimeStamp && sdkPreInitTime <= 0)
        	return;

		mPreInitSample = new PerfSample();

		mPreInitSample.placement = "LAUNCH_OVERHEAD";
		mPreInitSample.userData = null;
		mPreInitSample.type = 1;

		if (sdkPreInitTime > 0)
        {
            // The pre-init time is given in seconds and stored in ms. Example: 1.5 becomes 1500.
            // When set, it takes priority over the start timestamp in flush.
            mPreInitSample.preInitTime = sdkPreInitTime * 1000;
        }
        else
        {
            mPreInitSample.startTimeStamp = preSDKLoadStartTimeStamp;
        }
		mPreInitSample.isSuspended = false;
	}

	private void flush(PerfSample sample) {
		if (sample == null) {
			return;
		}
		Map<String,Object> eventData;
		if(sample.userData == null) {
			eventData = new HashMap<String,Object>();
		}
		else {
			// The user data is copied, so the flags and metrics added below never change the
			// caller's map.
			eventData = new HashMap<String,Object>(sample.userData);
		}
		if(mIsFirstLaunch) {
			eventData.put("isFirstLaunch", "true");
		}
		if(mHasVersionChanged) {
			eventData.put("wasVersionUpdated", "true");
		}

		// Insert the mem data
		// 메모리 데이터 삽입
		if((sample.type & IAnalytics.PerfTypeMemory) != 0) {
			if(mDevBuild) {
				eventData.put("start_mem", sample.startMemory);
				eventData.put("end_mem", sample.endMemory);
			}
			// Without any ticks, dev builds estimate from the endpoints. Example: start 100 and
			// end 140 give max 140 and average 120.
			if(sample.sampleCount != 0) {
				eventData.put("max_mem", sample.maxMemory);
				eventData.put("avg_mem", sample.totalMemory / sample.sampleCount);
			}
			else if(mDevBuild) {
				eventData.put("max_mem", Math.max(sample.startMemory, sample.endMemory));
				eventData.put("avg_mem", 0.5 * (sample.startMemory + sample.endMemory));
			}
		}

		// Insert the FPS data
		// FPS 데이터 삽입
		if((sample.type & IAnalytics.PerfTypeFPS) != 0 && sample.sampleCount != 0) {
			eventData.put("min_fps", sample.minFPS);
			eventData.put("avg_fps", sample.totalFPS / sample.sampleCount);
			eventData.put("target_fps", mTargetFrameRate);
		}
		
		if((sample.type & 1) != 0) {
			if (sample.preInitTime > 0) {
				eventData.put("time_ms", sample.preInitTime);
			}
			else {
				// For samples timed from a start timestamp, the duration ends at flush time. For
				// the launch sample this is when internal_LogLaunchOverhead runs.
				eventData.put("time_ms", SystemClock.uptimeMillis() - sample.startTimeStamp - sample.pausedTimeTotal);
			}

			if(sample.isSuspended) {
				eventData.put("is_suspended", true);
			}
		}

		// Post the event to analytics
		mAnalytics.internal_perfEvent(sample.placement, LOG_NAME_PERFORMANCE, String.valueOf(sample.type), null, LOG_EVENT_SOURCE_SDK, eventData);
	}
}
