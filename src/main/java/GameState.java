/**
 * Runs a round-based play screen on top of Stroke, driven by a Script whose engines form numbered
 * steps. enter builds the painter and the Script and attaches the slot that allocState created to
 * the shared clock. runStateMachine then evaluates the current step's engine on each call and
 * picks the next step index whenever one finishes. handleKey, handleAction and onEvent let input
 * and posted events jump the script to other steps or end the current one. release takes apart the
 * script, the slot's object graph and the handler that prepare loaded, so canProceed, prepare and
 * release all share the script, slot and handler fields with the Engine statics.
 */
public final class GameState extends Stroke {

   /**
    * Created in enter at the screen's width and height; release drops it together with the script.
    */
   public Painter painter;
   /**
    * Set by enter and set to null by release; every input path and state-machine step reads the
    * current step through script.index, script.engines and script.done.
    */
   public Script script;
   /**
    * Loaded by prepare only on a ready frame; canProceed needs it to have a buy URI, and release
    * hands it to Engine.release before clearing it.
    */
   public Handler handler;

   public GameState(int width, int height) {
      super(width, height);

      this.bkgIndex = 4;
   }


   /**
    * Gives this state a new Slot; release tears down the slot graph only while this field is
    * non-null.
    */
   public final void allocState() {
      this.slot = new Slot();
   }

   /**
    * Drops the slot reference without the per-object teardown that release performs, so after this
    * the slot block in release is skipped.
    */
   public final void freeState() {
      this.slot = null;
   }

   public final void enter() {
      // The active state is set before super.enter runs, and release clears it only after
      // super.release, so the parent class sees this state as active during both calls.
      Engine.game.activeState = this;
      super.enter();

      this.painter = new Painter(this.width, this.height);

      Script script = null;
      Frame frame = Engine.frame;

      // The command-frame test is checked first, so a frame that passes both tests gets a Script
      // built with 0; a ready-only frame gets one built with 2.
      if (Engine.isCommandFrame(frame)) {
         script = new Script(0);
      } else if (Engine.isFrameReady(frame)) {
         script = new Script(2);
      }

      this.script = script;

      byte kind = script.kind;

      // Kind 3 only initialises tables, kind 1 only creates buffers, and every other kind
      // initialises tables and also makes the script active for the frame's source.
      if (kind != 3) {
         if (kind != 1) {
            ByteCodeSwitcher.initTables(script);
            ByteCodeSwitcher.setActive(Engine.frame.source, script);
         } else {
            ByteCodeSwitcher.createBuffers(script);
         }
      } else {
         ByteCodeSwitcher.initTables(script);
      }

      // Hands the slot created by allocState to the core clock; release later passes slots and
      // joints to clock.track during teardown.
      Engine.app.core.clock.attach(this.slot);
   }

   public final void release() {
      Script script = this.script;

      if (script != null) {
         // Pulses with 1 before the current engine is told to apply its action, while the script's
         // engines still exist.
         ByteCodeSwitcher.pulse(1);
         Engine engine;

         // Only a running script gets a final applyAction on its current engine; the flag passed
         // is the inverse of done, so an unfinished step is told it did not finish.
         if (Engine.isRunning(script)) {
            engine = script.engines[script.index];
            ByteCodeSwitcher.applyAction(!script.done, engine);
         }

         Engine[] engines = script.engines;

         if (engines != null) {
            // Clears engine entries up to the count ByteCodeSwitcher.sizeOf reports, then drops
            // the array itself, so no step engine stays reachable from the script.
            int len = ByteCodeSwitcher.sizeOf(script);

            for (int i = 0; i < len; ++i) {
               engine = engines[i];

               if (engine != null) {
                  engines[i] = null;
               }
            }

            script.engines = null;
         }

         // -999 lies outside the step indices 0 to 19 that the transition tables use, so any later
         // index check cannot match a real step.
         script.index = -999;
         this.script = null;
         this.painter = null;
      }

      // Focus is cleared and event 25 posted with the current top event whether or not a script
      // existed.
      Canvas2 event = ByteCodeSwitcher.getTopEvent();
      Engine.focus = null;
      Engine.postEvent(0, 25, event);

      // The slot graph is only taken apart if allocState ran and freeState has not cleared the
      // field; the slot itself comes from Engine.slotOf, not from this field.
      if (this.slot != null) {
         Slot slot = Engine.slotOf(this);
         Engine.app.core.clock.track(slot);
         Engine.postEvent(19, 6, ByteCodeSwitcher.getTopEvent());
         // count is read once, and moveAll is applied to child 0 that many times.
         int count = Engine.slotCount(slot);

         while (count > 0) {
            ByteCodeSwitcher.moveAll(null, ByteCodeSwitcher.childAt(0, slot));
            --count;
         }

         Tile tile = slot.tile;
         ((Surface) ByteCodeSwitcher.select(1, tile)).clear();
         ByteCodeSwitcher.flushBuffer();

         for (int i = 1; i >= 0; --i) {
            ByteCodeSwitcher.moveAll(null, ByteCodeSwitcher.select(i, tile));
         }

         slot.tile = null;
         slot.header = null;
         slot.footer = null;
         Rig rig = slot.rig;
         // The rig's first part gets moveAll and then emitHeader before the second part is moved
         // and the rig dropped.
         ByteCodeSwitcher.moveAll(null, rig.first);
         ByteCodeSwitcher.emitHeader(rig.first);
         ByteCodeSwitcher.moveAll(null, rig.second);
         slot.rig = null;
         Unit unit = slot.unit;
         ByteCodeSwitcher.moveAll(null, unit.front);
         ByteCodeSwitcher.moveAll(null, unit.back);
         ByteCodeSwitcher.moveAll(null, unit.body);
         // The unit's resource is released through postRelease rather than moveAll, and its
         // caption gets emitHeader before being moved.
         Engine.postRelease(null, unit.resource);
         ByteCodeSwitcher.emitHeader(unit.caption);
         ByteCodeSwitcher.moveAll(null, unit.caption);
         ByteCodeSwitcher.moveAll(null, unit.hand);
         Engine.app.core.clock.track(unit.hand);

         // A unit has exactly three limbs here; each loses body, optional extra, three side parts
         // and its joint, and the joint is also given to clock.track before the limb's resource is
         // released.
         for (int i = 0; i < 3; ++i) {
            Limb limb = unit.limbs[i];
            ByteCodeSwitcher.moveAll(null, limb.body);
            if (limb.extra != null) {
               ByteCodeSwitcher.moveAll(null, limb.extra);
            }

            ByteCodeSwitcher.moveAll(null, limb.left);
            ByteCodeSwitcher.moveAll(null, limb.right);
            ByteCodeSwitcher.moveAll(null, limb.center);
            Joint joint = limb.joint;
            ByteCodeSwitcher.moveAll(null, joint);
            Engine.app.core.clock.track(joint);
            Engine.postRelease(null, limb.resource);
            ByteCodeSwitcher.moveAll(null, limb);
         }

         ByteCodeSwitcher.moveAll(null, unit.footer.content);
         ByteCodeSwitcher.moveAll(null, unit.footer);
         slot.unit = null;
         // The entry's mark is moved and given a header before the entry is dropped; the banner
         // only gets emitHeader.
         Mark mark = slot.entry.mark;
         ByteCodeSwitcher.moveAll(null, mark);
         ByteCodeSwitcher.emitHeader(mark);
         slot.entry = null;
         ByteCodeSwitcher.emitHeader(slot.banner);
         slot.banner = null;
         Bond bond = slot.bond;
         // Bond and timer are optional; the bond's panel content is detached after the panel
         // itself, and the timer is stopped after it is moved.
         if (bond != null) {
            ByteCodeSwitcher.moveAll(null, bond);
            ByteCodeSwitcher.moveAll(null, bond.panel);
            ByteCodeSwitcher.moveAll(null, bond.panel.content);
            bond.panel = null;
            ByteCodeSwitcher.moveAll(null, bond.anchor);
            slot.bond = null;
         }

         Timer timer = slot.timer;
         if (timer != null) {
            ByteCodeSwitcher.moveAll(null, timer);
            timer.stop();
            slot.timer = null;
         }

         // The slot itself goes last, after every part it refers to has been detached and its
         // fields set to null.
         ByteCodeSwitcher.moveAll(null, slot);
      }

      ByteCodeSwitcher switcher = Engine.game.switcher;
      // The switcher is flushed and its state emitted after a partial range from 0 to the engine
      // size is set, regardless of whether a script or slot existed.
      ByteCodeSwitcher.setPartial(0, Engine.getSize());
      ByteCodeSwitcher.flushTo(switcher);
      ByteCodeSwitcher.emitState(switcher);
      Handler handler = this.handler;

      // The handler from prepare is released only if one was loaded.
      if (handler != null) {
         Engine.release(handler);
         this.handler = null;
      }

      super.release();
      Engine.game.activeState = null;
   }

   /**
    * Always refuses to exit.
    */
   public final boolean canExit() {
      return false;
   }

   /**
    * Only a command frame or a ready frame can proceed. On a ready frame the handler must exist and
    * have a buy URI. The same holds for the track's bank when the track is armed and loaded.
    */
   public final boolean canProceed() {
      Frame frame = Engine.frame;
      // On a ready frame the handler test replaces the command-frame result, so a frame that is
      // both depends only on the handler.
      boolean ready = Engine.isCommandFrame(frame);

      if (Engine.isFrameReady(frame)) {
         Handler handler = this.handler;
         ready = handler != null && ByteCodeSwitcher.hasBuyUri(handler);
      }

      boolean bankReady = true;
      Track track = frame.track;

      // When the track is armed and loaded, its bankIndex selects the bank whose handler must also
      // have a buy URI; otherwise bankReady stays true.
      if (track.armed && track.loaded) {
         Bank bank = Engine.getBanks()[track.bankIndex];
         bankReady = bank.handler != null && ByteCodeSwitcher.hasBuyUri(bank.handler);
      }

      // super.canProceed is evaluated first, and all three conditions must hold.
      return super.canProceed() && bankReady && ready;
   }

   public final boolean isEnabled(int key) {
      return super.isEnabled(key);
   }

   public final void prepare() {
      Frame frame = Engine.frame;

      if (Engine.isFrameReady(frame)) {
         // The handler id grows with the next round r as r + 204825 + r * 8192; round 0 gives r 1
         // and id 213018, round 1 gives r 2 and id 221211.
         int round = Engine.frame.round + 1;
         this.handler = ByteCodeSwitcher.loadHandler(round + (204825 + (round << 13)));
      }

      Track track = frame.track;

      if (track.armed && track.loaded) {
         Bank[] banks = Engine.getBanks();
         int bankIndex = track.bankIndex;
         int group = track.group;
         Bank bank = banks[bankIndex];
         // previousGroup always records the bank's group, but refreshBank runs only when the
         // track's group differs from it.
         int previous = bank.group;
         bank.previousGroup = previous;
         if (previous != group) {
            bank.group = group;
            Engine.refreshBank(true, bank);
         }

         // layoutGroup runs only for a bank that still has no handler, whether or not its group
         // changed.
         if (bank.handler == null) {
            ByteCodeSwitcher.layoutGroup(group, bank);
         }
      }

      // super.prepare runs after the handler and bank work, so the parent sees them already set
      // up.
      super.prepare();
   }

   public final void onTick(int tickCount) {
   }

   public final boolean handleKey(int key) {
      boolean handled = false;
      Script script = this.script;

      // Key -19 jumps the script to step 4 and presents the slot, and always counts as handled
      // without asking the parent.
      if (key == -19) {
         ByteCodeSwitcher.setIndex(4, script);
         ByteCodeSwitcher.present(Engine.slotOf(this), Engine.app.core);
         handled = true;
      } else {
         if (script != null) {
            // Maps -95 to step 4, -96 to 5, -97 to 6, -98 to 7, -99 to 8 and any other key to 9,
            // for example -98 gives 6 + 1 = 7.
            int index = key == -95? 4 : (key == -96? 5 : (key != -97 && key != -98 && key != -99? 9 : 6 + (-key - 97)));
            // If the script accepts the step the key is consumed at once; otherwise the parent
            // class gets the key.
            if (ByteCodeSwitcher.setIndex(index, script)) {
               return true;
            }
         }

         handled = super.handleKey(key);
      }

      return handled;
   }

   public final boolean handleAction(Window window, int action, int index) {
      boolean handled = false;
      // Pending input is cleared on every action, before the index is checked.
      Engine.clearPending();

      // Only indices whose low four bits are zero, such as 0, 16 or 32, are handled here; any
      // other index goes straight to the parent.
      if ((index & 15) == 0) {
         if (action == -118) {
            Engine.readShorts(Engine.messageAt(index));
            Script script = this.script;
            if (Engine.isRunning(script)) {
               script.done = script.done ? true : false;
            }

            // Action -118 reads its message but is never reported as handled, so the parent always
            // decides.
            handled = false;
         } else if (action == -117) {
            short[] keyState = Engine.readShorts(Engine.messageAt(index));
            Script script = this.script;
            // location packs the touch point: its upper 16 bits are the x used at the offsetX step
            // and its lower 16 bits the y used at the offsetY step.
            int location = Engine.sizeOf(keyState);
            boolean stepHandled = false;

            if (Engine.isRunning(script)) {
               Engine engine = Engine.engineOf(script);
               byte stepResult;

               // Only a type 27 engine reacts to the touch; any other type yields 2, which leaves
               // the action unhandled.
               if (engine.type != 27) {
                  stepResult = 2;
               } else {
                  Frame frame = Engine.frame;
                  Tile tile = Engine.slotOf(Engine.currentState()).tile;
                  Label label = (Label) ByteCodeSwitcher.select(0, tile);
                  // Touches are ignored while the current cell has code 23, the stage is 1 or the
                  // round has ended, and the result stays 2.
                  boolean blocked = ByteCodeSwitcher.isCode23(frame.cells[frame.current]) || Engine.stage == 1 || Engine.ended;
                  boolean found = false;
                  byte result = 2;

                  if (!blocked) {
                     // -1 means no cell was hit, which skips the span search and falls through to
                     // moving the view.
                     short hitCell = label.hitTest(location);

                     if (hitCell != -1) {
                        // queueSize is captured before the search so that, once a match is found,
                        // a queue that changed during the loop causes resetStep instead of
                        // resolveStep.
                        int queueSize = frame.queueSize;
                        int spanCount = frame.spanCount;

                        // Each pass takes the frame's first span and compares its last element
                        // with the hit cell; on a mismatch markStep is called before the next
                        // pass, up to spanCount passes.
                        for (int i = 0; i < spanCount; ++i) {
                           Span span = ByteCodeSwitcher.getFirst(frame);
                           if (Engine.elementAt(Engine.lengthOf(span) - 1, span) == hitCell) {
                              found = true;
                              break;
                           }

                           Engine.markStep(true, engine);
                        }

                        if (found) {
                           if (frame.queueSize == queueSize) {
                              result = ByteCodeSwitcher.resolveStep(4, engine);
                           } else {
                              ByteCodeSwitcher.resetStep(engine);
                           }
                        }
                     }

                     // When nothing matched, the view offset is set so the touched point sits at
                     // 120, 153; with originX 10 and x 200, offsetX becomes 10 + 200 - 120 = 90.
                     if (!found) {
                        Path path = tile.path;
                        Engine.offsetX += (short) (label.originX + (short) (location >> 16)) - (short) (Engine.offsetX + 120);
                        Engine.offsetY += (short) (label.originY + (short) (location & 0xffff)) - (short) (Engine.offsetY + 153);
                        Engine.movePath(path);
                        ByteCodeSwitcher.copyBuffer(path);
                     }
                  }

                  stepResult = result;
               }

               // done latches: once a step result of 1 sets it, later results do not clear it
               // here, and any result other than 2 marks the action handled.
               script.done = script.done || stepResult == 1;
               stepHandled = stepResult != 2;
            }

            handled = stepHandled;
         }
      }

      // The parent handles the action only when this method did not, because of the short-circuit.
      if (!handled && !super.handleAction(window, action, index)) {
         return false;
      } else {
         return true;
      }
   }

   public final void onEvent(int event, int param) {
      // The parent sees every event first; event 14 then marks the frame resumed and sends the
      // script to step 10.
      super.onEvent(event, param);
      Script script = this.script;

      if (event == 14) {
         Engine.frame.resumed = true;
         ByteCodeSwitcher.setSlot(10, script);
         return;
      }

      Frame frame;

      if (event == 17) {
         // param is read as decimal digits: the thousands digit minus one picks the cell and the
         // last three digits are the value, so 3045 gives cell 2 and value 45; a thousands digit
         // of 0 gives -1 and is rejected.
         int cellIndex = param % 10000 / 1000 - 1;
         short value = (short)(param % 1000);
         frame = Engine.frame;
         Move move = frame.move;

         // The value must also be below the move's code, and the cell index must be below
         // cellCount.
         if (cellIndex >= 0 && cellIndex < frame.cellCount && value < ByteCodeSwitcher.getCode(move)) {
            int current = frame.current;
            Cell cell = frame.cells[cellIndex];
            boolean isCurrent = cellIndex == current;
            boolean waiting = script.index == 4;

            // Cells other than the current one always take the new value; the current cell takes
            // it only while the script waits at step 4.
            if (!isCurrent || waiting) {
               ByteCodeSwitcher.renderInterpolated(value, value, Engine.getCellSpan(value, frame), cell);
               cell.shown = cell.value;
               cell.shownOffset = cell.offset;
               cell.choice = 0;
               Engine.animate(cell, cellIndex, 2, 938, (Surface) ByteCodeSwitcher.select(1, Engine.slotOf(Engine.currentState()).tile));
               // Only an update to the current cell during step 4 clears the frame flags and
               // re-enters step 4.
               if (isCurrent && waiting) {
                  ByteCodeSwitcher.clearFrameFlags(frame);
                  ByteCodeSwitcher.setSlot(4, script);
                  return;
               }
            }
         }
      } else if (event == 16) {
         frame = Engine.frame;
         // Event 16 sets the current cell's choice only while the script is at step 4, and only
         // for param 1 to 6.
         if (script.index == 4 && param > 0 && param <= 6) {
            frame.cells[frame.current].choice = param;
            ByteCodeSwitcher.clearFrameFlags(frame);
            ByteCodeSwitcher.setSlot(4, script);
         }

      } else if (event == 18) {
         frame = Engine.frame;
         // At step 8 the track's choice selects the next step: 1 gives 7, 2 gives 8 and anything
         // else gives 6.
         if (script.index == 8) {
            int step = 6;
            int choice = frame.track.choice;
            if (choice == 1) {
               step = 7;
            } else if (choice == 2) {
               step = 8;
            }

            ByteCodeSwitcher.setIndex(step, script);
         }

      } else if (event == 19) {
         frame = Engine.frame;
         // At step 8 a track choice of 0 gives step 7 and any other choice gives 6, the reverse
         // mapping of event 18 for choice 0.
         if (script.index == 8) {
            int step = 6;
            if (frame.track.choice == 0) {
               step = 7;
            }

            ByteCodeSwitcher.setIndex(step, script);
         }

      } else if (event == 20) {
         if (param > 0) {
            // The delay is param shifted into the upper 16 bits, so param 3 schedules 196608;
            // values of zero or below schedule nothing.
            int schedTime = param * 65536;
            Clock clock = Engine.app.core.clock;
            Engine.schedule(schedTime, clock);
         }

      } else if (event == 21) {
         ByteCodeSwitcher.pulse(param);
      }
   }

   public final boolean matchesSlot(int slotIndex) {
      boolean matched = false;
      Script script = this.script;
      if (script != null) {
         // The slot index is turned into a step by getSlot and applied to the script; without a
         // script the result is false.
         matched = ByteCodeSwitcher.setIndex(ByteCodeSwitcher.getSlot(slotIndex), script);
      }

      return matched;
   }

   public final boolean clearFlag(int callback) {
      boolean cleared = false;
      Script script = this.script;

      if (script != null && Engine.isRunning(script)) {
         script.done = script.done ? true : false;
      }

      return cleared;
   }

   public final void runStateMachine(int dt, int msgCount) {
      // The parent's state machine runs first; the script is only stepped when the inherited
      // status is 6.
      super.runStateMachine(dt, msgCount);
      if (this.status == 6) {
         Script script = this.script;
         boolean advanced;

         // Each pass evaluates the current step; a finished step is replaced by its successor and
         // evaluated in the same call, so several steps can finish in one tick.
         do {
            boolean finished;

            // A done flag already set by another path, such as handleAction, counts as finished
            // without evaluating the engine.
            if (!script.done) {
               Engine engine = script.engines[script.index];
               byte nextState = 0;

               switch (engine.type) {
               case 0:
                  nextState = 0;
                  // Type 0 finishes once flag 11 is no longer enabled.
                  if (!ByteCodeSwitcher.isEnabled(11)) {
                     nextState = 1;
                  }
                  break;
               case 1:
                  nextState = 0;
                  // Type 1 finishes once the player is no longer busy.
                  if (!Engine.getPlayer().busy) {
                     nextState = 1;
                  }
                  break;
               case 2:
               case 7:
               case 8:
               case 14:
               case 16:
               case 19:
               case 20:
               case 21:
               case 22:
               case 24:
               case 28:
                  // These types always report 0 here, so their step ends only through done being
                  // set elsewhere or through a change of index.
                  nextState = 0;
                  break;
               case 3: {
                  int result = 0;
                  Engine.update();
                  Frame frame = Engine.frame;
                  Canvas2 event = ByteCodeSwitcher.getTopEvent();
                  // A settled frame ends the step, first deactivating it and, when linked and the
                  // frame cannot continue, signalling 9.
                  if (ByteCodeSwitcher.isSettled(frame)) {
                     Engine.setStepActive(false, engine);
                     if (Engine.isLinked() && !Engine.canContinue(frame)) {
                        Engine.signal(9);
                     }

                     result = 1;
                  } else {
                     Scene scene = ByteCodeSwitcher.getScene();
                     int ticks = frame.ticks;
                     boolean longCycle = frame.longCycle;
                     int index = Engine.stepIndexOf(Engine.frame);
                     frame.stepIndex = index;
                     // The cycle event plays only when the step index changes; with ticks 3000 a
                     // long cycle plays event 20 at offset 3000 and a short one event 19 at offset
                     // 1000.
                     if (engine.value != index) {
                        engine.value = index;
                        int cycleIndex = longCycle?ticks % 4000:ticks % 2000;
                        int cycleEvent = longCycle?20:19;
                        Engine.playEvent(cycleEvent, 65536, cycleIndex, false, event);
                        Engine.playEvent(13, 65536, 0, true, event);
                        Engine.showScene(index, scene);
                     }
                  }

                  nextState = (byte) result;
                  break;
               }
               case 4: {
                  int result = 0;
                  Canvas2 event = ByteCodeSwitcher.getTopEvent();
                  boolean single = Engine.frame.mode == 1;
                  Unit unit = Engine.getUnit();
                  // Progress needs single mode or a top event with code 7; until flag 6 is
                  // enabled, event 6 is started.
                  if (single || ByteCodeSwitcher.isCode(7, event)) {
                     if (!ByteCodeSwitcher.isEnabled(6)) {
                        Engine.playEvent(6, 65536, 0, false, event);
                     } else if (ByteCodeSwitcher.isCode(6, event)) {
                        // A unit that is showing but not open gets caption bounds 2, 14, 235, 104
                        // before it is updated.
                        if (!Engine.isOpen(unit) && ByteCodeSwitcher.isShowing(unit)) {
                           Engine.setBounds((short) 2, (short) 14, (short) 235, (short) 104, unit.caption);
                           ByteCodeSwitcher.applyFlag(false, unit.caption);
                           ByteCodeSwitcher.updateIfPresent(false, unit);
                        }

                        // The step finishes only once the unit is open, after its front and back
                        // parts are moved away.
                        if (Engine.isOpen(unit)) {
                           ByteCodeSwitcher.applyFlag(false, unit);
                           ByteCodeSwitcher.moveAll(null, unit.front);
                           ByteCodeSwitcher.moveAll(null, unit.back);
                           result = 1;
                        }
                     }
                  }

                  nextState = (byte) result;
                  break;
               }
               case 5:
                  // Type 5 takes its result from zeroIfType; triggered makes notifyStep fire only
                  // once, on the first call at or after 750 elapsed.
                  nextState = ByteCodeSwitcher.zeroIfType(engine);
                  if (Engine.elapsed() >= 750 && !engine.triggered) {
                     engine.triggered = true;
                     ByteCodeSwitcher.notifyStep(engine);
                  }
                  break;
               case 6:
                  nextState = 0;
                  // Type 6 finishes on the first call after more than 1375 elapsed.
                  if (Engine.elapsed() > 1375) {
                     nextState = 1;
                  }
                  break;
               case 9: {
                  nextState = 0;
                  Canvas2 topEvent = ByteCodeSwitcher.getTopEvent();
                  // Flag 23 is cleared as event 22 is started, so that start happens once; the
                  // step finishes when the top event has code 22.
                  if (ByteCodeSwitcher.isEnabled(23) && ByteCodeSwitcher.isCode(23, topEvent)) {
                     ByteCodeSwitcher.clearFlagBit(23);
                     Engine.playEvent(22, -65536, 1000, false, topEvent);
                  }

                  if (ByteCodeSwitcher.isCode(22, topEvent)) {
                     nextState = 1;
                  }
                  break;
               }
               case 10:
               case 12: {
                  int result = 0;
                  Frame frame = Engine.frame;
                  Cell cell = frame.cells[frame.current];
                  Slot slot = Engine.slotOf(Engine.currentState());
                  Tile tile = slot.tile;
                  Surface surface = (Surface) ByteCodeSwitcher.select(1, tile);
                  int time = Engine.elapsed();
                  Path path = tile.path;
                  boolean late = false;

                  // After 1126 elapsed, the label's variables are set on every call and late is
                  // marked.
                  if (time > 1126) {
                     Label label = (Label) ByteCodeSwitcher.select(0, tile);
                     ByteCodeSwitcher.setVars(cell.value, frame, label, path);
                     late = true;
                  }

                  // dealt makes the cell step succeed at most once; when it does, the shown value
                  // is copied and the choice reset, and a ready frame may submit the surface and
                  // schedule event 21.
                  if (!Engine.dealt && ByteCodeSwitcher.stepCell(cell, frame.current, time, 2, 938, surface)) {
                     Engine.dealt = true;
                     cell.shown = cell.value;
                     cell.shownOffset = cell.offset;
                     cell.choice = 0;
                     if (Engine.isFrameReady(frame)) {
                        int index = ByteCodeSwitcher.getFrameSlot(Engine.frame);
                        if ((ByteCodeSwitcher.isFlag(index) || index == 1) && (!ByteCodeSwitcher.isFrameFlagged(frame) || frame.mode == 1)) {
                           Engine.submit(surface);
                           ByteCodeSwitcher.scheduleEvent(21, 65536, true);
                        }
                     }

                     Engine.signal(3);
                  } else if (time >= 1388) {
                     ByteCodeSwitcher.clearFrameFlags(frame);
                     int slotIndex = Engine.slotIndexOf(engine);
                     Cell cursorCell = ByteCodeSwitcher.getCursorCell();
                     // When the cursor cell is in range the engine jumps to its slot index, unless
                     // the entry is busy, and the step stays unfinished either way.
                     if (ByteCodeSwitcher.checkRange(frame, slotIndex, cursorCell)) {
                        if (!slot.entry.busy) {
                           Engine.setPhase(8, engine);
                           Engine.jumpTo(slotIndex, engine);
                        }
                     } else if (late) {
                        Move move = frame.move;
                        short value = cell.value;
                        boolean paired;
                        // A move with flags and a cell value of category 2 applies a false flag to
                        // a unit that is not a command before finishing.
                        if (move.flags != 0) {
                           paired = Engine.categoryOf(value) == 2;
                        } else {
                           paired = false;
                        }

                        if (paired) {
                           Unit unit = slot.unit;
                           if (!ByteCodeSwitcher.isCommand(unit)) {
                              ByteCodeSwitcher.applyFlag(false, unit);
                           }
                        }

                        result = 1;
                     }
                  }

                  nextState = (byte) result;
                  break;
               }
               case 11: {
                  nextState = 0;
                  Slot slot = Engine.slotOf(Engine.currentState());
                  // Type 11 waits until the frame is a command frame or 2200 has elapsed.
                  if (Engine.isCommandFrame(Engine.frame) || Engine.elapsed() >= 2200) {
                     Entry entry = slot.entry;
                     Frame frame = Engine.frame;
                     int slotIndex = Engine.slotIndexOf(engine);
                     Cell cursorCell = ByteCodeSwitcher.getCursorCell();
                     if (ByteCodeSwitcher.checkRange(frame, slotIndex, cursorCell)) {
                        // Phases 8 to 18 count as in phase; for example phase 19 or phase 7 lets
                        // the jump happen.
                        boolean inPhase = entry.phase < 19 && entry.phase >= 8;
                        if (!inPhase) {
                           Engine.setPhase(8, engine);
                           Engine.jumpTo(slotIndex, engine);
                        }
                     }

                     boolean inPhase = entry.phase < 19 && entry.phase >= 8;
                     if (!inPhase) {
                        ByteCodeSwitcher.applyFlag(false, entry);
                     }

                     // The step finishes once the entry's mark is no longer shown.
                     if (!entry.mark.shown) {
                        nextState = 1;
                     }
                  }
                  break;
               }
               case 13: {
                  int result = 0;
                  Frame frame = Engine.frame;
                  Slot slot = Engine.slotOf(Engine.currentState());
                  Deck deck = (Deck) ByteCodeSwitcher.select(1, slot.tile);
                  // While triggered, waits for event 17 to stop, then records the player and
                  // assigns the row once.
                  if (engine.triggered) {
                     if (!Engine.isEventRunning(17, ByteCodeSwitcher.getTopEvent())) {
                        engine.triggered = false;
                        Cell cell = frame.cells[frame.current];
                        int cellIndex = frame.current;
                        int player = ByteCodeSwitcher.playerIndex(frame);
                        // left drops only the first time the player uses this cell, so repeat
                        // uses are not counted twice.
                        if (!cell.used[player]) {
                           --cell.left;
                        }

                        cell.used[player] = true;
                        ByteCodeSwitcher.setOwner(cell, cellIndex, slot.timer);
                        ByteCodeSwitcher.assignRow(cell, deck.rows[cellIndex]);
                        ByteCodeSwitcher.applyFlag(false, deck.overlay);
                     }
                  } else if (ByteCodeSwitcher.isCode23(frame.cells[frame.current])) {
                     if (Engine.elapsed() > 1500) {
                        result = 1;
                     }
                  } else if (!slot.entry.mark.shown) {
                     Engine.setPhase(8, engine);
                     frame = Engine.frame;
                     Entry inputEntry = Engine.slotOf(Engine.currentState()).entry;
                     // The count shown is total minus the cell's points, clamped at zero: total 10
                     // and points 7 gives 3 with text 116, while a count of 0 uses text 117 and
                     // inserts no number.
                     int jokerCount = frame.total - ByteCodeSwitcher.getPoints(frame, frame.cells[frame.current]);
                     if (jokerCount < 0) {
                        jokerCount = 0;
                     }

                     int player = ByteCodeSwitcher.playerIndex(frame);
                     int textId = 116;
                     if (jokerCount == 0) {
                        textId = 117;
                     }

                     Panel panel = Engine.loadPanel(163860);
                     Span title = (Span) ByteCodeSwitcher.itemAt(115, panel);
                     Span textItem = (Span) ByteCodeSwitcher.itemAt(textId, panel);
                     Span countSpan = new Span(jokerCount, 5);
                     Span text = new Span(textItem, 5);
                     if (jokerCount != 0) {
                        ByteCodeSwitcher.copyVec(text, 0, countSpan);
                     }

                     Mark mark = inputEntry.mark;
                     Engine.configure(1, (short) 96, mark);
                     Engine.setColumn(player, mark);
                     ByteCodeSwitcher.setAll(true, inputEntry);
                     ByteCodeSwitcher.setTitle(title, mark);
                     Engine.setText(text, mark);
                     Marker marker = mark.marker;
                     if (marker.style != 1) {
                        marker.style = 1;
                        ByteCodeSwitcher.createOp(marker);
                     }

                     Engine.layout(inputEntry);
                     // The window id is offset by the player index, so each player gets its own
                     // window id starting at 118.
                     Window window = Engine.createWindow(panel, 118 + player);
                     ByteCodeSwitcher.attach(inputEntry.mark, window);
                     short windowHeight = window.height;
                     short padding = mark.padding;
                     if (padding < 0) {
                        padding = 0;
                     }

                     // needed is window height plus padding, clamped at zero, plus insets 2 and 3;
                     // height 40, padding -2 and insets 4 and 6 give 50.
                     short needed = (short) (windowHeight + padding + mark.insets[2] + mark.insets[3]);
                     // grow the mark so the window fits, then re-place its text
                     if (mark.height < needed) {
                        Engine.resize(mark.width, needed, mark);
                        ByteCodeSwitcher.setRange(mark.width, needed, mark);
                        short left = mark.insets[0];
                        short top = mark.insets[2];
                        short topPadding = mark.padding;
                        if (topPadding < 0) {
                           topPadding = 0;
                        }

                        short textTop = (short) (top + topPadding);
                        short textWidth = (short) (mark.width - mark.insets[0] - mark.insets[1]);
                        short markHeight = mark.height;
                        short bottomPadding = mark.padding;
                        if (bottomPadding < 0) {
                           bottomPadding = 0;
                        }

                        Engine.placeText(text, left, textTop, textWidth, (short) (markHeight - bottomPadding - mark.insets[2] - mark.insets[3]), mark);
                     }

                     // The window is placed 92 from the mark's right edge.
                     short windowX = (short) (mark.width - 92);
                     short markHeight = mark.height;
                     short padding1 = mark.padding;
                     if (padding1 < 0) {
                        padding1 = 0;
                     }

                     // The vertical centre uses integer division; mark height 60, padding 5 and
                     // window height 40 give 7, so the window lands at 12.
                     int centerOffset = (markHeight - padding1 - window.height) / 2;
                     short padding2 = mark.padding;
                     if (padding2 < 0) {
                        padding2 = 0;
                     }

                     Engine.moveTo(windowX, (short) (centerOffset + padding2), window);
                     Engine.open(inputEntry);
                     ByteCodeSwitcher.applyFlag(true, inputEntry);
                     // Phase 22 is set after opening the entry, while the result stays 0 and the
                     // step keeps running.
                     inputEntry.phase = 22;
                  }

                  nextState = (byte) result;
                  break;
               }
               case 15:
                  nextState = 0;
                  // Type 15 waits while elapsed is below the deadline and the mark is shown; after
                  // that nextResult decides.
                  if (Engine.elapsed() < Engine.deadline && Engine.slotOf(Engine.currentState()).entry.mark.shown) {
                     break;
                  }

                  nextState = ByteCodeSwitcher.nextResult();
                  break;
               case 17: {
                  nextState = 0;
                  // Type 17 counts engine.value down by one per call and finishes when it goes
                  // negative, so a value of 2 finishes on the third call.
                  int left = engine.value - 1;
                  engine.value = left;
                  if (left < 0) {
                     nextState = 1;
                  }
                  break;
               }
               case 18:
                  nextState = 0;
                  // Type 18 finishes once flags 6 and 7 are both disabled.
                  if (!ByteCodeSwitcher.isEnabled(6) && !ByteCodeSwitcher.isEnabled(7)) {
                     nextState = 1;
                  }
                  break;
               case 23:
                  nextState = ByteCodeSwitcher.zeroIfType(engine);
                  break;
               case 25:
                  nextState = 0;
                  // Type 25 waits for a top event with code 22; an in-range cursor cell jumps,
                  // unless the entry is busy, and leaves the step unfinished.
                  if (ByteCodeSwitcher.isCode(22, ByteCodeSwitcher.getTopEvent())) {
                     int slotIndex = Engine.slotIndexOf(engine);
                     Cell cursorCell = ByteCodeSwitcher.getCursorCell();
                     if (ByteCodeSwitcher.checkRange(Engine.frame, slotIndex, cursorCell)) {
                        if (!Engine.slotOf(Engine.currentState()).entry.busy) {
                           Engine.setPhase(8, engine);
                           Engine.jumpTo(slotIndex, engine);
                        }
                        break;
                     }

                     nextState = 1;
                  }
                  break;
               case 26: {
                  int result = 0;
                  Bank[] banks = Engine.getBanks();
                  Unit unit = Engine.getUnit();
                  Frame frame = Engine.frame;
                  int player = ByteCodeSwitcher.playerIndex(frame);
                  Track track = frame.track;

                  // bankStarted makes loading happen once, and only when the track needs no load
                  // or the player's slot bank is available.
                  if (!Engine.bankStarted && (!track.needsLoad || ByteCodeSwitcher.getSlotBank(player, banks))) {
                     Engine.bankStarted = true;
                     Engine.setOverlayShown(false, Engine.getOverlay());
                     if (track.needsLoad) {
                        Bank bank = banks[player];
                        byte[] data = ByteCodeSwitcher.entryAt(0, bank.handler.data);
                        bank.readPos = bank.position;
                        track.group = bank.group;
                        track.offset = bank.position;

                        Span span = new Span(5);

                        // Four spans are read one after another from the bank's data, each read
                        // returning the next position.
                        for (int spanIdx = 0; spanIdx < 4; ++spanIdx) {
                           bank.readPos = ByteCodeSwitcher.readBytes(data, bank.readPos, span, bank);
                           Engine.copySpan(span, track.spans[spanIdx]);
                        }

                        track.bankIndex = bank.kind;
                        track.choice = 0;

                        for (byte i = 0; i < 3; ++i) {
                           track.order[i] = i;
                        }

                        track.cursor = 0;
                        track.needsLoad = false;
                        track.armed = false;
                        int readPos = bank.readPos;
                        bank.position = readPos;
                        // Reaching the cached size resets the bank and moves to the next group
                        // modulo the group size for its kind; group 2 with size 3 wraps to 0.
                        if (readPos >= ByteCodeSwitcher.getCache(bank)) {
                           Engine.resetBank(false, bank);
                           int next = bank.group + 1;
                           bank.group = next;
                           int wrapped = next % Engine.groupSizes[bank.kind];
                           bank.group = wrapped;
                           ByteCodeSwitcher.layoutGroup(wrapped, bank);
                        }

                        // shuffle spans and order together, following the chosen entry
                        Span[] spans = track.spans;
                        byte[] order = track.order;
                        int count = track.count;
                        int choice = track.choice;

                        // Each position i swaps with a random position from randomBetween(i, count
                        // - 1), and choice follows its entry: choice 0 swapped with position 2
                        // becomes 2.
                        for (byte i = 0; i < count; ++i) {
                           short pos = Engine.randomBetween(i, (short) (count - 1));
                           if (pos != i) {
                              Span swapSpan = spans[i];
                              spans[i] = spans[pos];
                              spans[pos] = swapSpan;
                              byte swapOrder = order[i];
                              order[i] = order[pos];
                              order[pos] = swapOrder;
                              if (i == choice) {
                                 choice = pos;
                              } else if (pos == choice) {
                                 choice = i;
                              }
                           }
                        }

                        track.choice = choice;
                        track.loaded = true;
                     }

                     ByteCodeSwitcher.setSpan(track, unit);
                  } else if (Engine.bankStarted && (ByteCodeSwitcher.isCommand(unit) || ByteCodeSwitcher.isShowing(unit))) {
                     if (!ByteCodeSwitcher.isShowing(unit)) {
                        ByteCodeSwitcher.applyFlag(false, unit.footer);
                        unit.setExpanded(false);
                        ByteCodeSwitcher.applyFlag(true, unit);
                        Engine.setUnitOpen(false, unit);
                     } else if (ByteCodeSwitcher.isShowing(unit) && (Engine.isCommandFrame(Engine.frame) || Engine.elapsed() >= 1250)) {
                        result = 1;
                     }
                  }

                  nextState = (byte) result;
                  break;
               }
               case 27: {
                  byte result = 0;
                  Frame frame = Engine.frame;
                  Slot slot = Engine.slotOf(Engine.currentState());
                  Unit unit = slot.unit;
                  int stage = Engine.stage;
                  // Stages run 1 to 3 and 2 to 3 as their flags clear; stage 3 finishes if the
                  // round ended, otherwise it starts step 9 and returns to stage 2.
                  if (stage == 1) {
                     if (!ByteCodeSwitcher.isEnabled(8)) {
                        Tile tile = slot.tile;
                        Engine.playOut(frame, (Surface) ByteCodeSwitcher.select(1, tile), (Label) ByteCodeSwitcher.select(0, tile), true, tile.path);
                        Engine.startStep(10, engine);
                        Engine.stage = 3;
                     }
                  } else if (stage == 2) {
                     if (!ByteCodeSwitcher.isEnabled(9)) {
                        Engine.startStep(10, engine);
                        Engine.stage = 3;
                     }
                  } else if (stage == 3 && !ByteCodeSwitcher.isEnabled(10)) {
                     if (Engine.ended) {
                        result = 1;
                     } else {
                        Engine.startStep(9, engine);
                        Engine.stage = 2;
                     }
                  }

                  int foldState = Engine.stage;
                  // The result is revealed at most once, because revealPending is cleared, and
                  // only for a command unit at stage 2 or 3.
                  if (Engine.revealPending && ByteCodeSwitcher.isCommand(unit) && (foldState == 3 || foldState == 2)) {
                     Unit surviving = Engine.slotOf(Engine.currentState()).unit;
                     Frame current = Engine.frame;
                     Move move = current.move;
                     Span span = ByteCodeSwitcher.getFirst(current);
                     Engine.showResult(move, Engine.elementAt(Engine.lengthOf(span) - 1, span), current, surviving);
                     ByteCodeSwitcher.applyFlag(true, surviving);
                     Engine.finishStep(engine);
                     Engine.revealPending = false;
                  }

                  // Evaluate replaces the stage result when the round is not over, the current
                  // cell has code 23 and more than 1000 has elapsed.
                  if (!Engine.ended && ByteCodeSwitcher.isCode23(frame.cells[frame.current]) && Engine.elapsed() > 1000) {
                     result = Engine.evaluate(engine);
                  }

                  nextState = result;
                  break;
               }
               default: {
                  int result = 0;
                  Slot slot = Engine.slotOf(Engine.currentState());
                  Surface surface = (Surface) ByteCodeSwitcher.select(1, slot.tile);
                  Frame frame = Engine.frame;
                  boolean settled = false;
                  int time = Engine.elapsed();
                  int last = frame.cellCount - 1;
                  int cellTime = 0;
                  // Cells from Engine.remaining up to the last are stepped on each call; with time
                  // 1000, last 4 and remaining 2, cells 4, 3 and 2 get 1000, 850 and 700.
                  int first = Engine.remaining;

                  // each cell starts 150 later than the one after it
                  for (int i = last; i >= first; --i) {
                     Cell cell = frame.cells[i];
                     cellTime = time - (last - i) * 150;
                     settled = ByteCodeSwitcher.stepCell(cell, i, cellTime, 5, 1000, surface);
                     if (settled) {
                        cell.shown = cell.value;
                        cell.shownOffset = cell.offset;
                        cell.choice = 0;
                     }
                  }

                  // cellTime ends as the earliest cell's time, so in that example 700 exceeds 650
                  // and remaining drops to 1, adding a cell on the next call.
                  if (first > 0 && cellTime > 650) {
                     first = --Engine.remaining;
                  }

                  // The step finishes only when all cells are included and cell 0, the last one
                  // stepped, has settled, and it then starts the slot's timer.
                  if (first == 0 && settled) {
                     Timer timer = slot.timer;
                     timer.setRunning(true);
                     ByteCodeSwitcher.applyFlag(true, timer);
                     result = 1;
                  }

                  nextState = (byte) result;
                  break;
               }
               }

               finished = nextState == 1;
            } else {
               finished = true;
            }

            advanced = finished;
            // done takes the result of this pass, so an unfinished step leaves it false.
            script.done = finished;

            if (finished) {
               int nextStep;
               // Two transition tables exist: one for scripts whose kind is not 2 and one for kind
               // 2; an index not listed, such as 11 here, leaves nextStep at -1.
               if (script.kind != 2) {
                  nextStep = -1;
                  if (script.index == 0) {
                     nextStep = 1;
                  } else if (script.index == 1) {
                     nextStep = 2;
                  } else if (script.index == 2) {
                     nextStep = 3;
                  } else if (script.index == 3) {
                     nextStep = 17;
                     Frame frame = Engine.frame;
                     if (ByteCodeSwitcher.isCode23(frame.cells[frame.current])) {
                        nextStep = 15;
                     }
                  } else if (script.index == 17) {
                     nextStep = 18;
                  } else if (script.index == 18) {
                     nextStep = 4;
                  } else if (script.index == 4) {
                     nextStep = 5;
                  } else if (script.index == 5) {
                     // From step 5, a code 23 cell goes to 14, a shown value of category 2 to 17,
                     // a flagged value to 6, and anything else to 7.
                     Frame frame = Engine.frame;
                     short cellIndex = frame.cells[frame.current].shown;
                     if (ByteCodeSwitcher.isCode23(frame.cells[frame.current])) {
                        nextStep = 14;
                     } else if (Engine.categoryOf(cellIndex) == 2) {
                        nextStep = 17;
                     } else if (ByteCodeSwitcher.isFlagged(frame.cells[frame.current].shown, frame)) {
                        nextStep = 6;
                     } else {
                        nextStep = 7;
                     }
                  } else if (script.index == 6) {
                     nextStep = 7;
                  } else if (script.index == 7) {
                     nextStep = 8;
                  } else if (script.index == 8) {
                     nextStep = 9;
                  } else if (script.index == 9) {
                     nextStep = Engine.branchFrom(script);
                  } else if (script.index == 10) {
                     nextStep = Engine.branchAfterRound(script);
                  } else if (script.index == 11) {
                     // step 11 has no successor
                  } else if (script.index == 19) {
                     nextStep = 10;
                  } else if (script.index == 12) {
                     nextStep = 13;
                  } else if (script.index == 13) {
                     nextStep = Engine.branchFrom(script);
                  } else if (script.index == 14) {
                     Frame frame = Engine.frame;
                     if (Engine.categoryOf(frame.cells[frame.current].shown) == 2) {
                        nextStep = 15;
                     } else if (ByteCodeSwitcher.isFlagged(frame.cells[frame.current].shown, frame)) {
                        nextStep = 12;
                     } else {
                        nextStep = 13;
                     }
                  } else if (script.index == 15) {
                     nextStep = 16;
                  } else if (script.index == 16) {
                     nextStep = 4;
                  }

                  // setSlot receives -1 for indices without a successor.
                  ByteCodeSwitcher.setSlot(nextStep, script);
               } else {
                  nextStep = -1;
                  if (script.index == 0) {
                     nextStep = 1;
                  } else if (script.index == 1) {
                     nextStep = 2;
                  } else if (script.index == 2) {
                     nextStep = 3;
                  } else if (script.index == 3) {
                     // For kind 2, step 3 goes to 16 when linked and to 7 otherwise.
                     nextStep = 7;
                     if (Engine.isLinked()) {
                        nextStep = 16;
                     }
                  } else if (script.index == 6) {
                     nextStep = 7;
                  } else if (script.index == 7) {
                     nextStep = 8;
                  } else if (script.index == 8) {
                     nextStep = 9;
                  } else if (script.index == 9) {
                     nextStep = Engine.branchFrom(script);
                  } else if (script.index == 4) {
                     nextStep = 5;
                  } else if (script.index == 5) {
                     nextStep = 10;
                  } else if (script.index == 10) {
                     nextStep = Engine.branchAfterRound(script);
                  } else if (script.index == 14) {
                     nextStep = 7;
                  } else if (script.index == 12) {
                     nextStep = 4;
                  } else if (script.index == 13) {
                     nextStep = 4;
                  } else if (script.index == 16) {
                     if (Engine.canContinue(Engine.frame)) {
                        nextStep = 17;
                     } else {
                        nextStep = 7;
                     }
                  } else if (script.index == 18) {
                     nextStep = 4;
                  } else if (script.index == 17) {
                     Frame frame = Engine.frame;
                     nextStep = 7;
                     int frameSlot = ByteCodeSwitcher.getFrameSlot(frame);
                     // From step 17, a frame that cannot continue goes to 13 for frame slot 4, to
                     // 12 for slot 3, and to 4 otherwise; a continuing frame checks the flag
                     // first, then slots 6 and 9, defaulting to 7.
                     if (!Engine.canContinue(frame)) {
                        int index = ByteCodeSwitcher.getFrameSlot(Engine.frame);
                        nextStep = 4;
                        if (index == 4) {
                           nextStep = 13;
                        } else if (index == 3) {
                           nextStep = 12;
                        }
                     } else if (ByteCodeSwitcher.isFlagged(frame.cells[frame.current].shown, frame)) {
                        nextStep = 6;
                     } else if (frameSlot == 6) {
                        nextStep = 14;
                     } else if (frameSlot == 9) {
                        nextStep = 15;
                     }
                  } else if (script.index == 15) {
                     nextStep = 7;
                  }

                  ByteCodeSwitcher.setSlot(nextStep, script);
               }
            } else if (!script.noFastForward) {
               // skip the clock ahead in steps of 2000 while auto play allows it
               Clock clock = Engine.app.core.clock;
               int clockTicks = clock.time;

               while (Engine.isRunning(script)) {
                  boolean autoPlay;
                  // Type 18 steps fast-forward only in mode 1; every other type follows the
                  // frame's autoPlay flag.
                  if (script.engines[script.index].type != 18) {
                     autoPlay = Engine.frame.autoPlay;
                  } else if (Engine.frame.mode != 1) {
                     autoPlay = false;
                  } else {
                     autoPlay = Engine.frame.autoPlay;
                  }

                  if (!autoPlay) {
                     break;
                  }

                  // Each loop adds 2000 to the clock time and advances the clock with the script
                  // held, until the script stops running or autoPlay is off.
                  clockTicks += 2000;
                  clock.time = clockTicks;
                  ByteCodeSwitcher.holdScript(true, script);
                  clock.advance(clockTicks, 2000);
                  ByteCodeSwitcher.holdScript(false, script);
               }
            }
         } while (advanced);
      }

   }
}
