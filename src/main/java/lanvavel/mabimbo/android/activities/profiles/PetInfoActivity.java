/*
 * Shows the player's pet slots as a vertical list and passes list actions (change pet, unlock
 * slot, shop, bank) to a PetInfoModel whose replies come back through the listener callbacks.
 * onCreate builds the list and calls model.load(), and onLoad turns each response into one PetInfo
 * per slot and pushes it into the adapter. A successful change or unlock calls model.load() again,
 * so the whole list is rebuilt from fresh data.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.PetShopActivity;
import lanvavel.mabimbo.android.adapters.profiles.PetInfoAdapter;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.models.Entities.PetInfo;
import lanvavel.mabimbo.android.models.profiles.PetInfoModel;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PetInfoActivity extends ApplicationActivity implements PetInfoModel.OnPetInfoModelListener, PetInfoAdapter.OnPetInfoAdapterListener
{
    private PetInfoModel model;
    private PetInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet_info);
        addHistory();

        // Init recycler view
        RecyclerView petInfo = (RecyclerView) findViewById(R.id.pet_info_list);
        petInfo.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        petInfo.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // The adapter is attached before model.load() is called because onLoad writes straight
        // into it.
        adapter = new PetInfoAdapter();
        petInfo.setAdapter(adapter);

        // Init object
        model = new PetInfoModel(this);
        model.load();
    }

    @Override
    public void onLoad(JSONMap response)
    {
        List<PetInfo> petInfoList = new ArrayList<>();

        // Get slot
        Map<String, String> petSlotBad = response.getMap("petSlot");
        List<String> petSlot = new ArrayList<>();
        // The first pass only sizes petSlot with one placeholder per entry, so that the indexed
        // set() below has a position to fill.
        for (Map.Entry<String, String> entry : petSlotBad.entrySet())
        {
            petSlot.add("");
        }
        for (Map.Entry<String, String> entry : petSlotBad.entrySet())
        {
            // Keys are read as 1-based slot numbers, so key "2" lands at index 1; keys must run
            // from 1 to the number of entries for every index to exist.
            petSlot.set(Integer.parseInt(entry.getKey()) - 1, entry.getValue());
        }

        // Get pet info
        List<Integer> petId = response.getListInt("petId");
        List<Integer> petTypeId = response.getListInt("petTypeId");
        List<String> petName = response.getListString("petName");
        List<Integer> petBA = response.getListInt("petBA");

        // Init pet info
        int i = 0;
        for (String slot : petSlot)
        {
            // Create pet info
            PetInfo petInfo = new PetInfo();
            // Slots beyond the number of owned pets still get a PetInfo, with only its slot type
            // set: with 3 slots and 2 pets, the third entry stays empty. petName, petBA and
            // petTypeId must be at least as long as petId.
            if (i < petId.size())
            {
                petInfo.setId(petId.get(i));
                petInfo.setName(petName.get(i));
                petInfo.setBa(petBA.get(i));
                petInfo.setTypeId(petTypeId.get(i));
            }
            petInfo.setSlotType(slot);

            // Add pet
            petInfoList.add(petInfo);

            // Increase i
            i++;
        }

        // Send data
        adapter.setCurrentPetId(response.getInt("currentPetId"));
        adapter.setUnlockSlot(response.getBoolean("isUnlockSlot"));
        adapter.setDataSlot(response.getMap("data"));
        adapter.setPetInfoList(petInfoList);
    }

    @Override
    public void onChangePet(JSONMap response)
    {
        // On success the list is reloaded and the pet image URL is invalidated through
        // getMImage().
        if (response.getBoolean("hasChangePet"))
        {
            // Reload view
            model.load();

            // Reload pet view
            getMImage().invalidate(Global.getUrlPet());
        }
        else
        {
            error(getString(R.string.ERROR_UNKNOWN));
        }
    }

    @Override
    public void onUnlockSlot(JSONMap response)
    {
        if (response.getBoolean("hasUnlockSlot"))
        {
            // Reload view
            model.load();
        }
        else
        {
            error(R.string.ERROR_RETRY);
        }
    }

    @Override
    public void onChangePet(PetInfo petInfo)
    {
        // Adapter callbacks only forward to the model; the server's answer returns through the
        // JSONMap overloads above.
        model.changePet(petInfo.getId());
    }

    @Override
    public void onUnlockSlot()
    {
        model.unlockSlot();
    }

    @Override
    public void onGoToShop()
    {
        goTo(PetShopActivity.class);
    }

    @Override
    public void onGoToBank()
    {
        // Both the model's showBank() and the activity's showBank(null) are called.
        model.showBank();
        showBank(null);
    }
}
