/*
 * Method visitor that, before every void RETURN (177), pushes local slots 0 and 1 and calls
 * FabricScreenHook.renderScreenItemIcons statically (184). It forwards all other instructions
 * unchanged and stores the agent it was given.
 */
package uz.inemo.core;

import org.objectweb.asm.MethodVisitor;

class ScreenItemIconsVisitor extends MethodVisitor {
    final InemoAgent outer;

    ScreenItemIconsVisitor(final InemoAgent outer, int api, MethodVisitor methodVisitor) {
        super(api, methodVisitor);
        this.outer = outer;
    }

    @Override
    public void visitInsn(int opcode) {
        if (opcode == 177) {
            super.visitVarInsn(25, 0);
            super.visitVarInsn(25, 1);
            super.visitMethodInsn(184, "uz/inemo/core/ui/FabricScreenHook", "renderScreenItemIcons", "(Ljava/lang/Object;Ljava/lang/Object;)V", false);
        }
        super.visitInsn(opcode);
    }
}
