/*
 * Binds a list of Task objects to rows of the task layout so a driver can adjust actual
 * quantities, mark each task done or done with problems, open its checklist and ask for a comment
 * edit. getView fills a recycled row through a ViewHolder, writes user changes straight into the
 * shared Task objects and flags them as changed. Comment and checklist editing are handed to the
 * OnDriverTaskEditListener. The mEnabled flag decides whether rows accept edits, through clickable
 * and enabled states set at bind time and checks inside the confirm handlers. The dynamic-content
 * bit mask, read through DynamicContentSettings, decides last which quantity widgets are visible.
 */
package com.ralrarex.logistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrarex.logistics.ui.activities.CheckListOverviewAdapter;
import com.ralrarex.logisticsapi.CheckList;
import com.ralrarex.model.Task;

import java.util.List;

public class DriverTaskBaseAdapter extends BaseAdapter
{

    /**
     * True when rows accept edits. It is set from the constructor's completed argument and by
     * setEnabled, and the confirm handlers read it again at the moment of each click.
     */
    private boolean mEnabled;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds the caller's list reference, so handlers change these Task objects in place and the
     * row count follows the list's current size.
     */
    private List<Task> mTasks;
    protected String tag = DriverTaskBaseAdapter.class.getSimpleName();
    private OnDriverTaskEditListener mOnDriverTaskEditListener;
    /**
     * Bit mask tested through DynamicContentSettings. The initializer is always replaced by the
     * constructor's dynamicContent argument.
     */
    private int mDynamicContent = 33061855;

    public DriverTaskBaseAdapter(Context context, List<Task> results, boolean completed, int dynamicContent, OnDriverTaskEditListener listener)
    {
        mContext = context;
        mEnabled = completed;
        mTasks = results;
        mInflater = LayoutInflater.from(context);
        this.mDynamicContent = dynamicContent;
        this.mOnDriverTaskEditListener = listener;
    }

    public int getCount()
    {
        return mTasks.size();
    }

    public Object getItem(int position)
    {
        return mTasks.get(position);
    }

    /**
     * The row id is just the position, so ids do not stay with a task when the list changes.
     */
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Only stores the flag. Rows already drawn keep their enabled and clickable states until they
     * are bound again, but the confirm handlers see the new value on their next click.
     */
    public void setEnabled(boolean enable)
    {
        this.mEnabled = enable;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // Rows are recycled: a layout is inflated and its views cached only when no old row is
        // passed in. Otherwise the cached views are rebound, so every branch below must reset
        // whatever a previous task set.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.task, null);
            holder = new ViewHolder();
            holder.txtItem = (TextView) convertView.findViewById(R.id.item);
            holder.txtNote = (TextView) convertView.findViewById(R.id.note);
            holder.txtQuantityRequired = (TextView) convertView.findViewById(R.id.quantityRequired);
            holder.txtQuantityActual = (TextView) convertView.findViewById(R.id.quantityActual);
            holder.txtAction = (TextView) convertView.findViewById(R.id.action);
            holder.imgMinus = (ImageView) convertView.findViewById(R.id.minus);
            holder.imgPlus = (ImageView) convertView.findViewById(R.id.plus);
            holder.imgConfirm = (ImageView) convertView.findViewById(R.id.confirm);
            holder.relPickup = (RelativeLayout) convertView.findViewById(R.id.quantityPickup);
            holder.txtDelivery = (TextView) convertView.findViewById(R.id.quantityDelivery);
            holder.comment = (EditText) convertView.findViewById(R.id.comment);
            holder.llColorContainer = (LinearLayout) convertView.findViewById(R.id.color_container);
            holder.llProductColor = (LinearLayout) convertView.findViewById(R.id.product_color);
            holder.imgNewIcon = (ImageView) convertView.findViewById(R.id.new_icon);
            holder.relConfirm = (RelativeLayout) convertView.findViewById(R.id.confirm_layout);
            holder.checklistButton = (Button) convertView.findViewById(R.id.checklist_button);
            holder.checklist = (ListView) convertView.findViewById(R.id.checklist);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Task driverTask = mTasks.get(position);
        String description = driverTask.getDescription();
        final CheckList checkList = driverTask.getCheckList();
        // Any nonzero change count shows the new-item icon, and zero hides it again on recycled
        // rows.
        if (driverTask.getChanges() != 0)
        {
            holder.imgNewIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgNewIcon.setVisibility(View.GONE);
        }

        // Text from the first brace onward is dropped only when the brace is not the first
        // character: "Pallets{A}" shows "Pallets", while "{A}" is shown whole.
        int braceIndex = description.indexOf("{");
        if (braceIndex > 0)
        {
            description = description.substring(0, braceIndex);
        }
        holder.txtItem.setText(description);
        // A null or empty note hides the note line, so a recycled row does not show another task's
        // note.
        if (driverTask.getNote() != null && driverTask.getNote().length() > 0)
        {
            holder.txtNote.setText(driverTask.getNote());
            holder.txtNote.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txtNote.setVisibility(View.GONE);
        }

        try
        {
            int styleCode = driverTask.getColor();
            // A colour of 0 clears the background.
            if (styleCode != 0)
            {
                holder.txtItem.setBackgroundColor(styleCode);
            }
            else
            {
                holder.txtItem.setBackgroundResource(0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if (driverTask.getQuantityRequired() <= 0)
        {
        }

        // The pickup block is always made visible here and delivery hidden, but customizeTaskView
        // may still hide the pickup block afterwards.
        holder.relPickup.setVisibility(View.VISIBLE);
        holder.txtDelivery.setVisibility(View.GONE);

        holder.txtQuantityRequired.setText(Integer.toString(driverTask.getQuantityRequired()));
        holder.txtQuantityActual.setText(Integer.toString(driverTask.getQuantityActual()));
        holder.comment.setText(driverTask.getDriverComment());

        holder.txtAction.setText(mContext.getString(getTaskStatusText(driverTask)));
        holder.imgMinus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int quantity = -2;
                try
                {
                    quantity = driverTask.getQuantityActual();
                }
                catch (NumberFormatException nfe)
                {
                }
                // The step is 1 when the required quantity is below 1000 and 10 from 1000 up.
                // Example: required 1500 with actual 5 gives 5 - 10 = -5, which is clamped to 0.
                // An actual of 0 or less is left as it is.
                int increment = (driverTask.getQuantityRequired() < 1000 ? 1 : 10);
                if (quantity > 0)
                {
                    quantity -= increment;
                    if (quantity < 0)
                    {
                        quantity = 0;
                    }
                }
                driverTask.setQuantityActual(quantity);
                // notifyDataSetChanged redraws the rows so the new actual appears, and the changed
                // flag records that the driver edited this task.
                notifyDataSetChanged();
                driverTask.setChanged(true);
            }
        });

        holder.imgPlus.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                int quantity = -2;
                try
                {
                    quantity = driverTask.getQuantityActual();
                }
                catch (NumberFormatException nfe)
                {
                }
                int increment = (driverTask.getQuantityRequired() < 1000 ? 1 : 10);
                // There is no upper bound, so plus can raise the actual above the required
                // quantity.
                quantity += increment;
                driverTask.setQuantityActual(quantity);
                driverTask.setChanged(true);
                notifyDataSetChanged();
            }
        });

        // The plus and minus listeners do not test mEnabled themselves, so these clickable states
        // and the enable pass further down are what stop them on closed jobs.
        holder.imgPlus.setClickable(mEnabled);
        holder.imgMinus.setClickable(mEnabled);

        // The task is stored in the view's tag, so the focus listener gets the task the row is
        // bound to at that moment, even after recycling.
        holder.comment.setTag(driverTask);
        holder.comment.setSelection(holder.comment.getText().length());			//Set cursor at end of text

        holder.comment.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On gaining focus, editing is handed to the listener and focus is dropped at
                // once, so the comment is not typed into inside the row.
                if (hasFocus)
                {
                    if (mOnDriverTaskEditListener != null)
                    {
                        mOnDriverTaskEditListener.onEditComment(v, (Task) v.getTag());
                    }
                    v.clearFocus();
                }
            }
        });

        // The checklist button appears only for a checklist with at least one item. Otherwise the
        // list adapter is cleared so a recycled row shows no leftover checklist.
        if (checkList != null && checkList.getItems() != null && checkList.getItems().size() > 0)
        {
            holder.checklistButton.setClickable(mEnabled);
            holder.checklistButton.setVisibility(View.VISIBLE);
            holder.checklistButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    startChecklist(driverTask, holder.checklist);
                }

            });
            holder.checklist.setAdapter(new CheckListOverviewAdapter(convertView.getContext(), driverTask.getCheckList().getItems()));
        }
        else
        {
            holder.checklistButton.setVisibility(View.GONE);
            holder.checklist.setAdapter(null);
        }

        holder.imgConfirm.setImageResource(getImageResource(driverTask));
        holder.relConfirm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                if (!mEnabled)
                {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // A tap moves status 1 or 2 back to 0 and status 0 to 1, and writes any other
                    // value back unchanged. The icon and action text are refreshed directly on
                    // this row.
                    int state = driverTask.getStatus();
                    switch (state)
                    {
                        case 1:
                        case 2:
                            state = 0;
                            break;
                        case 0:
                            state = 1;
                        default:
                            // Do nothing
                    }
                    driverTask.setStatus(state);
                    driverTask.setChanged(true);
                    holder.imgConfirm.setImageResource(getImageResource(driverTask));
                    holder.txtAction.setText(mContext.getString(getTaskStatusText(driverTask)));
                }
            }
        });

        holder.relConfirm.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {

                if (!mEnabled)
                {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }
                else
                {

                    // A long press sets status 2, which maps to the red icon and the
                    // done-with-problems text. Returning true consumes the press, so the short
                    // click does not also fire.
                    driverTask.setStatus(2);
                    driverTask.setChanged(true);
                    holder.imgConfirm.setImageResource(getImageResource(driverTask));
                    holder.txtAction.setText(mContext.getString(getTaskStatusText(driverTask)));
                }
                return true;
            }
        });
        holder.relConfirm.setClickable(mEnabled);

        // The row itself reacts only on closed jobs, where it shows the closed-job message.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (!mEnabled)
                {
                    Toast.makeText(v.getContext(), v.getContext().getString(R.string.job_closed_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Only non-layout views get setEnabled here, so relConfirm, a layout, relies on
        // setClickable and its handlers' own mEnabled checks.
        disableEnableControls(mEnabled, convertView);
        // With at most one task and no checklist, the confirm control is hidden and disabled.
        // Otherwise only the icon's visibility is restored here.
        if (mTasks.size() <= 1 && checkList == null)
        {
            holder.imgConfirm.setVisibility(View.INVISIBLE);
            holder.imgConfirm.setClickable(false);
            holder.imgConfirm.setEnabled(false);
            holder.relConfirm.setClickable(false);
            holder.relConfirm.setEnabled(false);
        }
        else
        {
            holder.imgConfirm.setVisibility(View.VISIBLE);
        }

        // Runs last so the dynamic-content flags override the visibilities set above, such as the
        // pickup block made visible earlier.
        customizeTaskView(convertView);

        return convertView;
    }

    /**
     * Marks the checklist visited only when a listener exists to receive onCheckEdit, and passes
     * along this row's checklist ListView.
     */
    private void startChecklist(Task driverTask, ListView checklist)
    {
        if (driverTask.getCheckList() != null)
        {
            if (this.mOnDriverTaskEditListener != null)
            {
                driverTask.getCheckList().setVisited(true);
                mOnDriverTaskEditListener.onCheckEdit(driverTask, checklist);
            }
        }
    }

    /**
     * The actuals bit shows or hides the final label, minus, actual value and plus together, and
     * the quantity bit does the same for the pickup block. Ids that are missing from the layout
     * are skipped.
     */
    private void customizeTaskView(View view)
    {
        if (DynamicContentSettings.showActuals(mDynamicContent))
        {
            View aux = view.findViewById(R.id.qFinal);
            if (aux != null)
            {
                aux.setVisibility(View.VISIBLE);
            }
            aux = view.findViewById(R.id.minus);
            if (aux != null)
            {
                aux.setVisibility(View.VISIBLE);
            }
            aux = view.findViewById(R.id.quantityActual);
            if (aux != null)
            {
                aux.setVisibility(View.VISIBLE);
            }
            aux = view.findViewById(R.id.plus);
            if (aux != null)
            {
                aux.setVisibility(View.VISIBLE);
            }

        }
        else
        {
            View aux = view.findViewById(R.id.qFinal);
            if (aux != null)
            {
                aux.setVisibility(View.GONE);
            }
            aux = view.findViewById(R.id.minus);
            if (aux != null)
            {
                aux.setVisibility(View.GONE);
            }
            aux = view.findViewById(R.id.quantityActual);
            if (aux != null)
            {
                aux.setVisibility(View.GONE);
            }
            aux = view.findViewById(R.id.plus);
            if (aux != null)
            {
                aux.setVisibility(View.GONE);
            }
        }

        if (DynamicContentSettings.showQuantity(mDynamicContent))
        {
            View aux = view.findViewById(R.id.quantityPickup);
            if (aux != null)
            {
                aux.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            View aux = view.findViewById(R.id.quantityPickup);
            if (aux != null)
            {
                aux.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Recurses into nested groups and calls setEnabled only on views that are not groups. A root
     * that is not a group is enabled or disabled itself.
     */
    private void disableEnableControls(boolean enable, View v)
    {
        if (v instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++)
            {
                View child = vg.getChildAt(i);
                if (child instanceof ViewGroup)
                {
                    disableEnableControls(enable, child);
                }
                else
                {
                    child.setEnabled(enable);
                }
            }
        }
        else
        {
            v.setEnabled(enable);
        }
    }

    /**
     * Type 1 maps to load texts and type 2 to unload texts, each by status 0, 1 or 2. Any other
     * type or status falls through to task_other. Example: type 2 with status 2 gives
     * unload_done_problems, and type 1 with status 5 gives task_other.
     */
    protected int getTaskStatusText(Task driverTask)
    {
        int status = driverTask.getStatus();
        if (driverTask.getType() == 1)
        {
            switch (status)
            {
                case 0:
                    return R.string.load_not_done;
                case 1:
                    return R.string.load_done;
                case 2:
                    return R.string.load_done_problems;
            }
        }
        else if (driverTask.getType() == 2)
        {
            switch (status)
            {
                case 0:
                    return R.string.unload_not_done;
                case 1:
                    return R.string.unload_done;
                case 2:
                    return R.string.unload_done_problems;
            }
        }
        return R.string.task_other;
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById. It is attached to the row
     * with setTag.
     */
    static class ViewHolder
    {
        TextView txtItem;
        TextView txtNote;
        TextView txtQuantityRequired;
        TextView txtQuantityActual;
        TextView txtAction;
        RelativeLayout relPickup;
        TextView txtDelivery;
        ImageView imgMinus;
        EditText comment;
        ImageView imgPlus;
        ImageView imgConfirm;
        ImageView imgNewIcon;
        LinearLayout llColorContainer;
        LinearLayout llProductColor;
        RelativeLayout relConfirm;
        Button checklistButton;
        ListView checklist;
    }

    /**
     * Starts from the check icon. Status 0 picks load or unload for types 1 and 2, status 1 picks
     * the green variant and status 2 the red variant of load, unload or check. Any other status
     * keeps check.
     */
    private int getImageResource(Task driverTask)
    {
        int resourceStatus = R.drawable.check;
        switch (driverTask.getStatus())
        {
            case 0:
                if (driverTask.getType() == 1)
                {
                    resourceStatus = R.drawable.load;
                }
                else if (driverTask.getType() == 2)
                {
                    resourceStatus = R.drawable.unload;
                }
                break;

            case 1:
                resourceStatus = (driverTask.getType() == 1 ? R.drawable.load_green
                        : driverTask.getType() == 2 ? R.drawable.unload_green : R.drawable.check_green);
                break;

            case 2:
                resourceStatus = (driverTask.getType() == 1 ? R.drawable.load_red
                        : driverTask.getType() == 2 ? R.drawable.unload_red : R.drawable.check_red);
                break;
        }
        return resourceStatus;
    }

    /**
     * Callbacks for edits the adapter does not perform itself: onEditComment receives the focused
     * comment view and its task, and onCheckEdit receives the task and the row's checklist
     * ListView.
     */
    public interface OnDriverTaskEditListener
    {

        public void onEditComment(View v, Task task);

        public void onCheckEdit(Task task, ListView checklist);
    }

}
