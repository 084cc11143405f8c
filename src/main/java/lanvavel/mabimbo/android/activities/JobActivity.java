/*
 * Shows the list of jobs and runs training courses ("formations") for them. onCreate creates a
 * JobModel with this activity as its listener and asks it to load; onLoad then rebuilds the job
 * list from parallel server arrays and passes it to the adapter. The adapter and the dialog
 * fragments call back here to start normal or fast training, cancel it, finish it or quit a job.
 * Each request goes through the model, and its result callback shows a toast or dialog and usually
 * reloads. The fields mCurrentJob and mTypeFormation carry the job and the chosen speed from the
 * user's action to the later result callback.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.JobAdapter;
import lanvavel.mabimbo.android.fragments.dialog.JobFormationFragment;
import lanvavel.mabimbo.android.fragments.dialog.JobFormationValidFragment;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Job;
import lanvavel.mabimbo.android.models.JobModel;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class JobActivity extends ApplicationActivity implements JobModel.OnJobModelListener, JobAdapter.OnJobAdapterListener, JobFormationFragment.OnJobFormationFragementListener, JobFormationValidFragment.OnJobFormationValidFragmentListener {

    private RecyclerView mJobList;
    private JobAdapter mAdapter;

    private JobModel mModel;

    private List<Job> mJobDataList;
    /**
     * The job whose training is being handled. onLoad sets it when a course is running, and
     * confirming in onStopFormation sets it too. onCancelFormation reads its price and
     * onFinishFormation shows it, so it stays null until one of those setters has run.
     */
    private Job mCurrentJob;
    /**
     * Text from the last load, passed to the start-training dialog in onFormationBegin; it is null
     * before the first load answers.
     */
    private String mDoneText;
    /**
     * Speed the user picked: 0 for normal and 1 for fast. onLoad uses it to choose the "course
     * over" dialog type. It defaults to 0, so a new instance treats a finished course as normal.
     */
    private int mTypeFormation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);

        mModel = new JobModel(this);
        // onLoad fills mJobDataList and mAdapter, which are only assigned further down, after this
        // load request is made.
        mModel.load();

        addHistory();

        mJobList = (RecyclerView) findViewById(R.id.job_list);
        mJobList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mJobDataList = new ArrayList<>();

        TextView title = (TextView) findViewById(R.id.job_title);
        title.setTypeface(U.getFontPacifico(this));

        mAdapter = new JobAdapter();
        mJobList.setAdapter(mAdapter);

        mJobList.addItemDecoration(new DividerItemDecoration(this, 1));
    }

    @Override
    public void onLoad(JSONMap json) {
        // jobId stays -1 when the server sends a boolean instead of a number, which means no
        // current job.
        boolean onTrainingCourses = json.getBoolean("isOnTrainingCourses");
        int jobId = -1;
        if (!json.isBoolean("jobId")) {
            jobId = json.getInt("jobId");
        }

        // These lists run in parallel with "jobs" by index i. Each must hold at least as many
        // entries as "jobs", or get(i) throws.
        List<Integer> jobIdList = json.getListInt("jobsId");
        List<String> jobImgList = json.getListString("jobsImg");
        List<String> jobNameList = json.getListString("jobsName");
        List<Integer> jobIQList = json.getListInt("jobsIQ");
        List<Integer> jobLevelList = json.getListInt("jobsLevel");
        List<Integer> jobDurationList = json.getListInt("jobsDuration");
        List<Integer> jobPriceNormalList = json.getListInt("jobsNormalPrice");
        List<Integer> jobPriceFastList = json.getListInt("jobsFastPrice");
        List<Integer> jobSalaryList = json.getListInt("jobsSalary");
        List<Boolean> jobHasDoneFastList = json.getListBool("jobsFormationFastDone");

        List<MapObject> jobStatusList = json.getListMapObject("jobs");
        List<Integer> jobDoneIdList = json.getListInt("jobsDoneId");

        // An empty "jobs" list leaves the previous list and adapter untouched, but the training
        // check below still runs against that old list.
        if (!jobStatusList.isEmpty()) {
            mJobDataList.clear();

            for (int i = 0; i < jobStatusList.size(); i++) {
                Job job = new Job();
                job.setId(jobIdList.get(i));
                job.setName(jobNameList.get(i));
                job.setImg(jobImgList.get(i));
                job.setIQ(jobIQList.get(i));
                job.setLevel(jobLevelList.get(i));
                job.setDuration(jobDurationList.get(i));
                job.setPriceNormal(jobPriceNormalList.get(i));
                job.setPriceFast(jobPriceFastList.get(i));
                job.setSalary(jobSalaryList.get(i));

                job.setHasDoneFast(jobHasDoneFastList.get(i));
                job.setAvailable(jobStatusList.get(i).getBoolean("available"));

                if (jobDoneIdList.contains(job.getId())) {
                    job.setDone(true);
                } else {
                    job.setDone(false);
                }

                // The current job is moved to the front. For example, ids 5, 7, 9 with jobId 9
                // give [5] → [5,7] → [9,5,7].
                if (job.getId() == jobId) {
                    mJobDataList.add(0, job);
                } else {
                    mJobDataList.add(job);
                }
            }

            mAdapter.setCurrentJobId(jobId);
            mAdapter.setOnTrainingCourses(onTrainingCourses);
            mAdapter.setJobList(mJobDataList);
        }

        // Finds the running course's job by id. If no job matches, no dialog is shown and
        // mCurrentJob keeps its old value.
        if(onTrainingCourses) {
            int trainingCourseJobId = json.getInt("trainingCourseJobId");
            Job trainingCourseJob = null;
            for (Job job : mJobDataList) {
                if (job.getId() == trainingCourseJobId) {
                    trainingCourseJob = job;
                    break;
                }
            }

            if (trainingCourseJob != null) {
                mCurrentJob = trainingCourseJob;
                JobFormationValidFragment jobFormationValidFragment = new JobFormationValidFragment();
                jobFormationValidFragment.setJob(trainingCourseJob);
                // Type codes used in this activity: 0 and 1 confirm a normal or fast start, 2 is a
                // running course with its remaining time, 3 and 4 are a finished normal or fast
                // course, and 5 and 6 are the normal or fast completion result.
                if (json.getBoolean("trainingCourseOver")) {
                    if (mTypeFormation == 1)
                        jobFormationValidFragment.setJobValidType(4);
                    else
                        jobFormationValidFragment.setJobValidType(3);
                } else {
                    jobFormationValidFragment.setJobValidType(2);
                    jobFormationValidFragment.setTimeRemaining(json.getInt("trainingCourseTime"));
                }
                jobFormationValidFragment.show(getSupportFragmentManager());
            }
        }

        // Refreshed on every load, even when the job list is left unchanged.
        mDoneText = json.getString("jobsFormationFastDoneText");

        if (Tutorial.hasTuto(this)) {
            Tutorial tutorial = Tutorial.getInstance(this);
            // At tutorial step 31 a hint notification is shown; onFinishFormation clears it and
            // advances the tutorial.
            if (tutorial.getLevel() == 31) {
                new CustomNotification(this, getString(R.string.TUTO_5_1_NOTIF_1)).show();
            }
        }
    }

    @Override
    public void onStartFormation(JSONMap json) {
        // load remains true unless money is short. In that case noMoney takes over, the popups
        // stay open and no reload happens.
        boolean load = true;

        if (!json.isNull("jobError")) {
            int errorCode = json.getInt("jobError");

            // Job already start
            if (errorCode == 4) {
                CustomToast.show(this, getString(R.string.ANPE_START_FORMATION_FAIL_ALREADY), false);
            }
            // Not enough money <3
            else if (errorCode == 3) {
                load = false;
                noMoney(getString(R.string.ANPE_START_BTN));
            }
            // Low IQ
            else if (errorCode == 2) {
                CustomToast.show(this, getString(R.string.ANPE_START_FORMATION_FAIL_IQ), false);
            }
            // Low level
            else if (errorCode == 1) {
                CustomToast.show(this, getString(R.string.ANPE_START_FORMATION_FAIL_LVL), false);
            }
            // Unknown error
            else if (!json.getBoolean("startFormation")) {
                CustomToast.show(this, getString(R.string.ANPE_START_FORMATION_FAIL), false);
            }
        }

        if (load) {
            closeAllPopup();
            mModel.load();
        }
    }

    @Override
    public void onCancelFormation(JSONMap json) {
        closeAllPopup();
        if (json.getBoolean("cancel")) {
            // mCurrentJob was set in onStopFormation just before the cancel request, so the toast
            // quotes that job's normal price.
            CustomToast.show(this, getString(R.string.ANPE_CANCEL_FORMATION_SUCCESS, mCurrentJob.getPriceNormal()), true);
            mModel.load();
        } else {
            CustomToast.show(this, getString(R.string.ANPE_CANCEL_FORMATION_FAIL), false);
        }
    }

    @Override
    public void onFinishFormation(JSONMap json) {
        closeAllPopup();
        if (json.getBoolean("endFormation")) {
            if (Tutorial.hasTuto(this)) {
                Tutorial tutorial = Tutorial.getInstance(this);
                if (tutorial.getLevel() == 31) {
                    CustomNotification.clear();
                    tutorial.next(this);
                }
            }

            String message = getString(R.string.ANPE_INFO_NEW_JOB);
            // Builds one line per flag: a fast finish with a bonus gives three lines (the base
            // message, the fast line and the bonus line).
            if (json.getBoolean("fast")) {
                message += "\n" + getString(R.string.ANPE_INFO_NEW_JOB_FAST);
            }
            if (json.getBoolean("haveBonus")) {
                message += "\n" + getString(R.string.ANPE_INFO_NEW_JOB_BONUS);
            }
            JobFormationValidFragment jobFormationFragment = new JobFormationValidFragment();
            jobFormationFragment.setJob(mCurrentJob);
            jobFormationFragment.setMessage(message);
            jobFormationFragment.setJobValidType(json.getBoolean("fast") ? 6 : 5);
            jobFormationFragment.setOnClickCloseListener(new PopupFragment.OnClickCloseListener() {
                @Override
                public void onClickClose(PopupFragment popup) {
                    popup.dismiss();

                    if (Tutorial.hasTuto(JobActivity.this)) {
                        final Tutorial tutorial = Tutorial.getInstance(JobActivity.this);
                        // At tutorial step 32, closing the result dialog points at the objectives
                        // menu. Tapping it advances the tutorial and replaces this screen with
                        // ObjectiveActivity.
                        if (tutorial.getLevel() == 32) {
                            CustomNotification.clear();
                            RelativeLayout menu = (RelativeLayout) findViewById(R.id.nav_objectives);
                            tutorial.setStopTuto().
                                    setView(menu)
                                    .setOnActionClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            tutorial.next(JobActivity.this);
                                            Intent intent = new Intent(JobActivity.this, ObjectiveActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).show(getSupportFragmentManager());

                        }
                    }
                }
            });
            jobFormationFragment.show(getSupportFragmentManager());

            // The reload starts right away while the result dialog is still open, not when it
            // closes.
            mModel.load();
        } else {
            // Error 7 means the salary was already received; any other failure shows the generic
            // error.
            if (json.getInt("currentError") == 7) {
                CustomToast.show(this, getString(R.string.ANPE_END_FORMATION_ALREADY_SALARY), false);
            }
            else {
                CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
            }
        }
    }

    @Override
    public void onQuitJob(JSONMap json) {
        // quitJob is either a boolean or an int. In the boolean case, true shows jobTxt as a
        // success, while false shows jobTxt, or the generic failure text when jobTxt is empty.
        if(!json.isInt("quitJob")) {
            if (json.getBoolean("quitJob")) {
                CustomToast.show(this, json.getString("jobTxt"), true);
            } else if (json.getString("jobTxt").isEmpty()){
                CustomToast.show(this, getString(R.string.ANPE_QUIT_JOB_FAIL), false);
            } else {
                CustomToast.show(this, json.getString("jobTxt"), false);
            }
        } else {
            if (json.getInt("quitJob") == 0) {
                CustomToast.show(this, getString(R.string.ANPE_QUIT_JOB_SUCCESS), true);
            } else if (json.getInt("quitJob") > 0) {
                CustomToast.show(this, getString(R.string.ANPE_QUIT_JOB_SUCCESS_BONUS, json.getInt("quitJob")), true);
            } else {
                CustomToast.show(this, getString(R.string.ANPE_QUIT_JOB_FAIL), false);
            }
        }

        // Reloads whatever the outcome was.
        mModel.load();
    }

    @Override
    public void onQuitJob(Job job) {
        // The model's answer arrives in onQuitJob(JSONMap) above.
        mModel.quitJob();
    }

    @Override
    public void onFormationBegin(final Job job) {
        onLoad();

        final JobFormationFragment jobFormationFragment = new JobFormationFragment();
        List<String> imgList = new ArrayList<>();
        // Only the gift image for this job is fetched, e.g. job 12 gives
        // "/modules/job/img/gift/12.png". The dialog opens only once the fetch's runnable is
        // called.
        imgList.add("/modules/job/img/gift/" + job.getId() + ".png");
        jobFormationFragment.setJob(job);
        jobFormationFragment.setFastDoneText(mDoneText);
        getMImage().loadImageFetchPopup(imgList, new Runnable() {
            @Override
            public void run() {
                jobFormationFragment.show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onFormationNormal(Job job) {
        // Remembered so that onLoad can show the normal-course variant (type 3) once this course
        // ends.
        mTypeFormation = 0;
        JobFormationValidFragment jobFormationFragment = new JobFormationValidFragment();
        jobFormationFragment.setJob(job);
        jobFormationFragment.setJobValidType(0);
        jobFormationFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onFormationFast(Job job) {
        // Remembered so that onLoad shows type 4 rather than 3 when this fast course ends.
        mTypeFormation = 1;
        JobFormationValidFragment jobFormationFragment = new JobFormationValidFragment();
        jobFormationFragment.setJob(job);
        jobFormationFragment.setJobValidType(1);
        jobFormationFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onBeginFormationNormal(Job job) {
        // The boolean is the fast flag; the result comes back through onStartFormation.
        mModel.startFormation(job, false);
    }

    @Override
    public void onBeginFormationFast(Job job) {
        mModel.startFormation(job, true);
    }

    @Override
    public void onStopFormation(final Job job) {
        // Cancelling happens only after the user confirms this dialog; dismissing it does nothing.
        SimpleValidFragment simpleValidFragment = SimpleValidFragment.getInstances("", getString(R.string.ANPE_ALERT_CANCEL_FORMATION), getString(R.string.OUI));
        simpleValidFragment.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
            @Override
            public void onClickValid(SimpleValidFragment simpleValid) {
                // Set before the request so that onCancelFormation can read this job's price.
                mCurrentJob = job;
                mModel.cancelFormation(job);
            }
        });

        simpleValidFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onEndFormation(Job job) {
        // No job is passed here. onFinishFormation shows mCurrentJob, which onLoad set while the
        // course was running.
        mModel.endFormation();
    }
}
